package permission;

/**
 * A callback interface for receiving the result of a permission request
 */
public interface PermissionCallback {

    /**
     * Called when the request ends without the first permission granted.
     */
    void onPermissionDenied();

    void onPermissionGranted();
}
