/*
 * When clicked, hands the owner's contacts list to its callbacks as all selected. The list is read
 * at click time, and nothing happens when callbacks are unset.
 */
package app.ui.lists;

import android.view.View;

final class SendAllListener implements View.OnClickListener {
    final ShareRecipientsAdapter owner;

    SendAllListener(ShareRecipientsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ShareRecipientsAdapter owner = this.owner;
        if (ShareRecipientsAdapter.getCallbacks(owner) != null) {
            ShareRecipientsAdapter.getCallbacks(owner).onAllContactsSelected(ShareRecipientsAdapter.getContacts(owner));
        }
    }
}
