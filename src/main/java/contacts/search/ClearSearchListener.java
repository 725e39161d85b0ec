/*
 * On click, empties the owner's search field. The resulting afterTextChanged repeats the search
 * with empty text and hides the clear button.
 */
package contacts.search;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener {

	final BaseContactsSearchFragment owner;

	ClearSearchListener(BaseContactsSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		BaseContactsSearchFragment owner = this.owner;

		if (owner.searchEdit != null) {
			owner.searchEdit.setText("");
		}
	}
}
