package app.ui.lists;

import android.view.View;

/**
 * Passes the fragment's full contact list to the callbacks as one choice.
 */
final class SendAllListener implements View.OnClickListener {
    final ShareListAdapter2 owner;

    SendAllListener(ShareListAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ShareListAdapter2 owner = this.owner;
        if (ShareListAdapter2.getCallbacks(owner) != null) {
            ShareListAdapter2.getCallbacks(owner).onAllContactsSelected(ShareListAdapter2.getContacts(owner));
        }
    }
}
