package app.ui.lists;

import android.view.View;

import storage.model.SharedUser;

/**
 * Forwards a tap to the fragment callbacks as a removal, if callbacks are set.
 */
final class ContactClickListener implements View.OnClickListener {
    final ShareFragment owner;
    final SharedUser contact;

    ContactClickListener(ShareFragment owner, SharedUser contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        ShareFragment owner = this.owner;
        if (ShareFragment.getCallbacks(owner) != null) {
            ShareFragment.getCallbacks(owner).onContactRemoved(contact);
        }
    }
}
