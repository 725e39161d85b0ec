/*
 * Events raised by the recipient views: an email typed, contacts added with a permission, a
 * permission change, all selected, one contact removed or deleted, and dismissal.
 */
package app.ui.lists;

import java.util.ArrayList;

import sharing.PermissionLevel;
import storage.model.SharedUser;

public interface ShareCallbacks {

    void onEmailEntered(String contact);
    void onContactsAdded(ArrayList contacts, PermissionLevel level);
    void onPermissionChanged(PermissionLevel level);
    void onAllContactsSelected(ArrayList contacts);
    void onContactRemoved(SharedUser contact);
    void onContactDeleted(SharedUser contact);
    void onDismiss();
}
