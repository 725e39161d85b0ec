package app.ui.lists;

import android.view.View;

import storage.model.SharedUser;

/**
 * Forwards a tap to the fragment callbacks as a deletion, if callbacks are set.
 */
final class ContactDeleteListener implements View.OnClickListener {
    final ShareListAdapter2 owner;
    final SharedUser contact;

    ContactDeleteListener(ShareListAdapter2 owner, SharedUser contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        ShareListAdapter2 owner = this.owner;
        if (ShareListAdapter2.getCallbacks(owner) != null) {
            ShareListAdapter2.getCallbacks(owner).onContactDeleted(contact);
        }
    }
}
