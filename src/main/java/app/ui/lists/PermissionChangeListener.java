package app.ui.lists;

import android.view.View;

/**
 * Reports the permission currently chosen in the fragment, read at click time.
 */
final class PermissionChangeListener implements View.OnClickListener {
    final ShareFragment owner;

    PermissionChangeListener(ShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ShareFragment owner = this.owner;
        if (ShareFragment.getCallbacks(owner) != null) {
            ShareFragment.getCallbacks(owner).onPermissionChanged(ShareFragment.getSelectedPermission(owner));
        }
    }
}
