/*
 * Maps each permission type to the runtime permissions requested together for it and to the
 * request code its result comes back under; both switches send any type other than Storage, Media
 * and Contacts to the notification permission.
 */
package androidx.core.content;

import android.Manifest;
import android.os.Build;

import permission.PermissionType;

/**
 * The Android permissions behind each permission type and the request code used to ask for them.
 */
public final class p_2 {

    public static String[] a(PermissionType permissionType) {
        switch (permissionType) {
            case Storage:
                // Write access is requested only below Android 10 (Q); from Q on, the storage type
                // asks for read access alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                }
                return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
            case Media:
                return new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO };
            case Contacts:
                return new String[] { Manifest.permission.READ_CONTACTS };
            default:
                return new String[] { Manifest.permission.POST_NOTIFICATIONS };
        }
    }

    /** Request codes as PermissionManager.onRequestPermissionsResult maps them back. */
    public static int b(PermissionType permissionType) {
        // Each type gets its own code, 253 to 256, so a result can be matched back to the type it
        // was asked for.
        switch (permissionType) {
            case Contacts:
                return 253;
            case Storage:
                return 254;
            case Media:
                return 255;
            default:
                return 256;
        }
    }
}
