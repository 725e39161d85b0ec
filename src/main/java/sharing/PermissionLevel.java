package sharing;

/**
 * Access level on a shared item. The order is relied on: ordinals are saved in state bundles and
 * mapped to level names in requests and labels.
 */
public enum PermissionLevel {
    PERMISSION_READ,
    PERMISSION_WRITE,
    PERMISSION_DISABLED,
    PERMISSION_FULL_CONTROL,
    PERMISSION_OWNER
}
