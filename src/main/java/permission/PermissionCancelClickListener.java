/*
 * Handles the ask-later button of PermissionManager's explanation dialog by removing the callback
 * stored for its permission type, so that request ends with no system prompt and no callback call.
 */
package permission;

import android.content.DialogInterface;

public final class PermissionCancelClickListener implements DialogInterface.OnClickListener {

    public final PermissionManager manager;
    public final PermissionType permission;

    public PermissionCancelClickListener(PermissionManager permissionManager, PermissionType permissionType) {
        this.manager = permissionManager;
        this.permission = permissionType;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PermissionManager.removeCallback(this.manager, this.permission);
    }
}
