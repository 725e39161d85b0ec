package app.ui.lists;

import android.view.View;

import storage.model.SharedUser;

/**
 * Forwards a tap to the fragment callbacks as a deletion, if callbacks are set.
 */
final class ContactDeleteListener implements View.OnClickListener {
    final ShareFragment owner;
    final SharedUser contact;

    ContactDeleteListener(ShareFragment owner, SharedUser contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        ShareFragment owner = this.owner;
        if (ShareFragment.getCallbacks(owner) != null) {
            ShareFragment.getCallbacks(owner).onContactDeleted(contact);
        }
    }
}
