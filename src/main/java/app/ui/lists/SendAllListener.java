package app.ui.lists;

import android.view.View;

/**
 * Passes the fragment's full contact list to the callbacks as one choice.
 */
final class SendAllListener implements View.OnClickListener {
    final ShareFragment owner;

    SendAllListener(ShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ShareFragment owner = this.owner;
        if (ShareFragment.getCallbacks(owner) != null) {
            ShareFragment.getCallbacks(owner).onAllContactsSelected(ShareFragment.getContacts(owner));
        }
    }
}
