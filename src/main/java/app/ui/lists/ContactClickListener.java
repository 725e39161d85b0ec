package app.ui.lists;

import android.view.View;

import storage.model.SharedUser;

/**
 * Forwards a tap to the fragment callbacks as a removal, if callbacks are set.
 */
final class ContactClickListener implements View.OnClickListener {
    final ShareListAdapter2 owner;
    final SharedUser contact;

    ContactClickListener(ShareListAdapter2 owner, SharedUser contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        ShareListAdapter2 owner = this.owner;
        if (ShareListAdapter2.getCallbacks(owner) != null) {
            ShareListAdapter2.getCallbacks(owner).onContactRemoved(contact);
        }
    }
}
