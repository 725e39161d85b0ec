/*
 * Runs runtime permission requests per PermissionType and reports each outcome to one stored
 * PermissionCallback per type. requestPermissions stores the callback, then reports success at
 * once when everything is already held, or shows a non-cancelable explanation dialog, or marks the
 * permissions as requested in SyncPrefs and asks the system directly. The system's answer reaches
 * the activity, which must forward it to onRequestPermissionsResult. That method maps the request
 * code back to a type and calls notifyResult, and callbacks stay in the map after being notified.
 */
package permission;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.p_2;
import androidx.core.util.SyncPrefs;
import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.serverdata.sharesync.ui.R;

public final class PermissionManager {
    /**
     * One callback per type: two quick requestPermissions calls for Media leave only the later
     * callback to be notified.
     */
    private final HashMap callbacks = new HashMap<>();

    static {
        new p_2();
    }

    /**
     * Static so the ask-later listener can call it; afterwards notifyResult finds no callback for
     * that type until the next requestPermissions registers one.
     */
    public static void removeCallback(PermissionManager permissionManager, PermissionType permissionType) {
        Intrinsics.checkNotNullParameter(permissionManager, "this$0");
        Intrinsics.checkNotNullParameter(permissionType, "$permission");
        permissionManager.callbacks.remove(permissionType);
    }

    /**
     * With no stored callback nothing is called; the callback is not removed, so a repeated result
     * for the type notifies it again.
     */
    private final void notifyResult(PermissionType permissionType, boolean granted) {
        PermissionCallback permissionCallback = (PermissionCallback) this.callbacks.get(permissionType);
        if (permissionCallback != null) {
            if (granted) {
                permissionCallback.onPermissionGranted();
            } else {
                permissionCallback.onPermissionDenied();
            }
        }
    }

    /**
     * Takes results first, then request code, unlike the Activity callback, and needs no
     * permission names.
     */
    public final void onRequestPermissionsResult(int[] grantResults, int requestCode) {
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        int length = grantResults.length;
        boolean granted = false;
        if (length > 1) {
            // Builds the trailing results; the values are never used.
            int count = grantResults.length - 1;
            if (count < 0) {
                count = 0;
            }
            if (!(count >= 0)) {
                throw new IllegalArgumentException(("Requested element count " + count + " is less than zero.").toString());
            } else if (count != 0) {
                if (count >= length) {
                    if (length != 0) {
                        if (length != 1) {
                            ArrayList arrayList = new ArrayList(grantResults.length);
                            for (int result : grantResults) {
                                arrayList.add(Integer.valueOf(result));
                            }
                        } else {
                            CollectionsKt.listOf(Integer.valueOf(grantResults[0]));
                        }
                    }
                } else if (count == 1) {
                    int last = grantResults[length - 1];
                    CollectionsKt.listOf(Integer.valueOf(last));
                } else {
                    ArrayList arrayList = new ArrayList(count);
                    for (int index = length - count; index < length; index++) {
                        arrayList.add(Integer.valueOf(grantResults[index]));
                    }
                }
            }
        }
        // Only the first result decides, 0 meaning granted: {0, -1} counts as granted, while {-1,
        // 0} or an empty array from an interrupted request counts as denied.
        if (!(grantResults.length == 0) && grantResults[0] == 0) {
            granted = true;
        }
        // Codes 253 to 256 map to Contacts, Storage, Media and PostNotifications; any other code,
        // such as one from an unrelated request, is ignored.
        switch (requestCode) {
            case 253:
                notifyResult(PermissionType.Contacts, granted);
                return;
            case 254:
                notifyResult(PermissionType.Storage, granted);
                return;
            case 255:
                notifyResult(PermissionType.Media, granted);
                return;
            case 256:
                notifyResult(PermissionType.PostNotifications, granted);
                return;
            default:
                return;
        }
    }

    public final void requestPermissions(Activity activity, PermissionType permissionType, PermissionCallback permissionCallback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Stored before any check so the already-held path below reaches it through notifyResult.
        this.callbacks.put(permissionType, permissionCallback);
        String[] androidPermissions = p_2.a(permissionType);
        boolean allGranted = true;
        for (String permission : androidPermissions) {
            Intrinsics.checkNotNullParameter(permission, "permission");
            // 0 is PackageManager.PERMISSION_GRANTED; the scan stops at the first permission not
            // held, and an empty array reports success without asking.
            if (!(ContextCompat.checkSelfPermission(activity, permission) == 0)) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            notifyResult(permissionType, true);
            return;
        }
        boolean showExplanation = false;
        for (String permission : androidPermissions) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            boolean alreadyRequested = SyncPrefs.wasPermissionRequested(permission);
            // Explain first when the system suggests a rationale for any permission or any
            // permission was never asked for; a type asked once with no rationale goes straight to
            // the system request.
            if (shouldShowRationale || !alreadyRequested) {
                showExplanation = true;
                break;
            }
        }
        if (showExplanation) {
            String[] dialogPermissions = p_2.a(permissionType);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseDialogTheme);
            String permissionTitle;
            // Ordinals follow PermissionType's declaration order: 0 Storage (files title), 1
            // Media, 2 Contacts, 3 PostNotifications; the four constants never reach the default
            // branch.
            switch (permissionType.ordinal()) {
                case 0:
                    permissionTitle = activity.getString(R.string.permission_explanation_title_files);
                    break;
                case 1:
                    permissionTitle = activity.getString(R.string.permission_explanation_title_media);
                    break;
                case 2:
                    permissionTitle = activity.getString(R.string.permission_explanation_title_contacts);
                    break;
                case 3:
                    permissionTitle = activity.getString(R.string.permission_explanation_title_notifications);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            Intrinsics.checkNotNullExpressionValue(permissionTitle, "when (permission) {\n    \u2026_notifications)\n        }");
            String titleFormat = activity.getString(R.string.permission_explanation_title);
            Intrinsics.checkNotNullExpressionValue(titleFormat, "activity.getString(R.str\u2026ission_explanation_title)");
            String title = String.format(titleFormat,
                    Arrays.copyOf(new Object[]{activity.getString(R.string.app_name), permissionTitle}, 2));
            Intrinsics.checkNotNullExpressionValue(title, "format(format, *args)");
            builder.setTitle(title);
            int messageRes;
            switch (permissionType.ordinal()) {
                case 0:
                    messageRes = R.string.permission_explanation_write_storage;
                    break;
                case 1:
                    messageRes = R.string.permission_explanation_write_media;
                    break;
                case 2:
                    messageRes = R.string.permission_explanation_contacts;
                    break;
                case 3:
                    messageRes = R.string.permission_explanation_post_notifications;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            String message = activity.getString(messageRes);
            // Storage and Media messages go into a second format with an extra explanation as its
            // second argument; other types show the message unchanged.
            if (permissionType != PermissionType.Storage && permissionType != PermissionType.Media) {
                Intrinsics.checkNotNullExpressionValue(message, "{\n                    it\n                }");
            } else {
                String messageFormat = activity.getString(R.string.permission_explanation_message_format);
                Intrinsics.checkNotNullExpressionValue(messageFormat, "activity.getString(R.str\u2026planation_message_format)");
                message = String.format(messageFormat,
                        Arrays.copyOf(new Object[]{message,
                        activity.getString(R.string.permission_write_storage_or_media_additional_explanation)}, 2));
                Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
            }
            builder.setMessage(message);
            // OK starts the system request through PermissionRequestClickListener, whose answer
            // later returns through onRequestPermissionsResult; Ask later drops the stored
            // callback instead.
            builder.setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(dialogPermissions, activity, permissionType));
            builder.setNegativeButton(R.string.button_ask_later, new PermissionCancelClickListener(this, permissionType));
            // The dialog closes only through a button, since a back press or outside tap would run
            // neither listener.
            builder.setCancelable(false);
            builder.create().show();
            return;
        }
        // Marking first means later calls for this type show the dialog only when the system asks
        // for a rationale.
        for (String permission : androidPermissions) {
            SyncPrefs.setPermissionRequested(permission);
        }
        // The value from p_2.b is passed as the request code; grant results arrive later at the
        // activity.
        ActivityCompat.requestPermissions(activity, androidPermissions, p_2.b(permissionType));
    }
}
