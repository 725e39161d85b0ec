package permission;

/**
 * An interface for receiving the requests for permissions
 */
public interface PermissionRequester {
    /**
     * Receives a permission type together with the callback for its result.
     */
    void onPageSelected(PermissionType permissionType, PermissionCallback permissionCallback);
}
