package permission;

import net.evvotec.sync.SyncAppManager;
import net.serverdata.sharesync.ui.R;
import sharing.PermissionLevel;

/**
 * The user's access to a shared item, as cached under the item's local path: the server key, the
 * local path, owner, name, sharing status (1 shared by the user, 2 shared with the user, 3 not
 * shared) and level. Also maps levels to and from their names and labels.
 */
public final class PermissionFormatter {

    /**
     * Key and path can be reassigned through their setters; all other fields are fixed at
     * construction.
     */
    private String key;
    private String path;
    private final String ownerId;
    private final String name;
    private final String ownerName;
    private final int status;
    private final PermissionLevel permissionLevel;

    /**
     * Status is 1 for shared by the user, 2 for shared with the user, 3 for not shared.
     */
    public PermissionFormatter(String key, String path, String ownerId, String name, String ownerName, int status, PermissionLevel permissionLevel) {
        this.key = key;
        this.path = path;
        this.ownerId = ownerId;
        this.name = name;
        this.ownerName = ownerName;
        this.status = status;
        this.permissionLevel = permissionLevel;
    }

    /** Level from its server name ("read", "write", "full_control", "owner"); anything else is disabled. */
    public static PermissionLevel parseLevel(String level) {
        // Names compare exactly and with case; null also falls through to disabled.
        if ("read".equals(level)) {
            return PermissionLevel.PERMISSION_READ;
        }
        if ("write".equals(level)) {
            return PermissionLevel.PERMISSION_WRITE;
        }
        if ("full_control".equals(level)) {
            return PermissionLevel.PERMISSION_FULL_CONTROL;
        }
        if ("owner".equals(level)) {
            return PermissionLevel.PERMISSION_OWNER;
        }
        return PermissionLevel.PERMISSION_DISABLED;
    }

    /** Label shown for a level; the owner has full control, a disabled level has no label. */
    public static String format(PermissionLevel level) {
        int textRes;
        // level must not be null: a switch on a null enum throws NullPointerException.
        switch (level) {
            case PERMISSION_READ:
                textRes = R.string.permission_read;
                break;
            case PERMISSION_WRITE:
                textRes = R.string.permission_write;
                break;
            case PERMISSION_FULL_CONTROL:
            // The owner shows the full-control label; there is no separate owner text.
            case PERMISSION_OWNER:
                textRes = R.string.permission_full_control;
                break;
            default:
                return "";
        }
        // Resolved through the application context, so it must be set up before labels are asked
        // for.
        return SyncAppManager.getAppContext().getString(textRes);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getStatus() {
        return status;
    }

    public PermissionLevel getPermissionLevel() {
        return permissionLevel;
    }
}
