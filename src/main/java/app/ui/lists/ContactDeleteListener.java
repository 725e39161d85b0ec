/*
 * Click handler tied to one contact; when clicked it reports that contact to the owning
 * ShareRecipientsAdapter's callbacks as deleted. If the owner has no callbacks at click time, the
 * click does nothing.
 */
package app.ui.lists;

import android.view.View;

import storage.model.SharedUser;

final class ContactDeleteListener implements View.OnClickListener {
    final ShareRecipientsAdapter owner;
    final SharedUser contact;

    ContactDeleteListener(ShareRecipientsAdapter owner, SharedUser contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        ShareRecipientsAdapter owner = this.owner;
        if (ShareRecipientsAdapter.getCallbacks(owner) != null) {
            ShareRecipientsAdapter.getCallbacks(owner).onContactDeleted(contact);
        }
    }
}
