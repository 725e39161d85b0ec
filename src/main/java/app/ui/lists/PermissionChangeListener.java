package app.ui.lists;

import android.view.View;

/**
 * Reports the permission currently chosen in the fragment, read at click time.
 */
final class PermissionChangeListener implements View.OnClickListener {
    final ShareListAdapter2 owner;

    PermissionChangeListener(ShareListAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ShareListAdapter2 owner = this.owner;
        if (ShareListAdapter2.getCallbacks(owner) != null) {
            ShareListAdapter2.getCallbacks(owner).onPermissionChanged(ShareListAdapter2.getSelectedPermission(owner));
        }
    }
}
