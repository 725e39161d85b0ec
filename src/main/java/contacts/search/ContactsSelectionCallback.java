/*
 * Receives the combined list of contacts the user confirmed with done.
 */
package contacts.search;

import java.util.ArrayList;

public interface ContactsSelectionCallback {

	void onContactsSelected(ArrayList contacts);
}
