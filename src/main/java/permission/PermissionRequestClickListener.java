/*
 * Handles the OK button of PermissionManager's explanation dialog: it holds the Android permission
 * names, activity and type captured when the dialog was built, and on click marks each name as
 * requested in SyncPrefs and starts the system request with p_2.b's value as request code.
 */
package permission;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.p_2;
import androidx.core.util.SyncPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    public final String[] androidPermissions;
    public final Activity activity;
    public final PermissionType permission;

    public PermissionRequestClickListener(String[] androidPermissions, Activity activity, PermissionType permission) {
        this.androidPermissions = androidPermissions;
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] androidPermissions = this.androidPermissions;
        Intrinsics.checkNotNullParameter(androidPermissions, "$androidPermissions");
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        PermissionType permission = this.permission;
        Intrinsics.checkNotNullParameter(permission, "$permission");
        // Marking first means a later requestPermissions for this type shows the dialog again only
        // when the system asks for a rationale.
        for (String androidPermission : androidPermissions) {
            SyncPrefs.setPermissionRequested(androidPermission);
        }
        ActivityCompat.requestPermissions(activity, androidPermissions, p_2.b(permission));
    }
}
