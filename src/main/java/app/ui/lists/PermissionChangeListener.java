/*
 * When clicked, sends the owner's selected permission to its callbacks. The permission is read at
 * click time, and nothing happens if there are no callbacks.
 */
package app.ui.lists;

import android.view.View;

final class PermissionChangeListener implements View.OnClickListener {
    final ShareRecipientsAdapter owner;

    PermissionChangeListener(ShareRecipientsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ShareRecipientsAdapter owner = this.owner;
        if (ShareRecipientsAdapter.getCallbacks(owner) != null) {
            ShareRecipientsAdapter.getCallbacks(owner).onPermissionChanged(ShareRecipientsAdapter.getSelectedPermission(owner));
        }
    }
}
