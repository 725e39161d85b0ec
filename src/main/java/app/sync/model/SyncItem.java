/*
 * Base for synced items: a key, a path, a title and offline flags, with subclasses supplying copy
 * and a type code (1 file, 2 folder, 3 plain, 4 empty). Permission checks look up the SyncCache
 * singleton by path, and every write or control check also requires NetworkState.isOnline.
 * Equality and hashing go by key alone, and getLevel exposes the flags' state only while the item
 * is offline or pending.
 */
package app.sync.model;

import androidx.core.view.NetworkState;

import java.io.Serializable;

import permission.PermissionFormatter;
import sharing.PermissionLevel;
import paths.PathUtils;
import storage.model.OfflineState;
import sync.cache.SyncCache;

public abstract class SyncItem implements Serializable {

    protected String path;
    private String key;
    private String title;
    /**
     * Flags are held by reference: setLevel changes this object in place, and getFlags hands out
     * the same object.
     */
    private OfflineState flags;

    protected SyncItem(String pathKey, String path, String title) {
        // Items built without flags get a new OfflineState(0, false, false).
        this(pathKey, path, title, new OfflineState(0, false, false));
    }

    protected SyncItem(String pathKey, String path, String title, OfflineState flags) {
        this.key = pathKey;
        this.path = path;
        this.title = title;
        this.flags = flags;
    }

    public static boolean checkPermission(SyncItem item, PermissionLevel... permissionLevels) {
        return checkPermissionForPath(item.key, item.path, permissionLevels);
    }

    /**
     * An empty key or a path with no cached permission passes; otherwise the cached level must
     * equal one of the given levels, so a READ entry checked against WRITE and FULL_CONTROL fails.
     * With no levels given, a cached entry always fails.
     */
    public static boolean checkPermissionForPath(String pathKey, String path, PermissionLevel ... permissionLevels) {
        if(!PathUtils.isEmpty(pathKey)) {
            SyncCache cache = SyncCache.getInstance();
            PermissionFormatter permission = cache.findData(path);
            if(null != permission) {
                PermissionLevel permissionLevel = permission.getPermissionLevel();
                for(PermissionLevel permissionLevel1 : permissionLevels) {
                    if(permissionLevel1 == permissionLevel) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static boolean isReadOnly(String path) {
        PermissionFormatter permission = SyncCache.getInstance().getData(path);
        // Only an existing cache entry at READ level counts as read-only; a missing entry does
        // not.
        return (null != permission) && (PermissionLevel.PERMISSION_READ == permission.getPermissionLevel());
    }

    public static boolean isPlainItem(SyncItem item) {
        return (null != item) && (3 == item.getType());
    }

    public abstract SyncItem copy();

    public String getDescription() {
        return null;
    }

    public final String getPath() {
        return path;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality compares keys only, through PathUtils.pathsEqual, and ignores type, path and
        // title.
        return (obj instanceof SyncItem) && PathUtils.pathsEqual(key, ((SyncItem) obj).key);
    }

    public final String getTitle() {
        return title;
    }

    public final OfflineState getFlags() {
        return flags;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final int hashCode() {
        // The lower-cased key feeds the hash, so the key must not be null here.
        return key.toLowerCase().hashCode();
    }

    public final int getLevel() {
        // Example: flags with state 2 give level 2 only while offline or pending; otherwise the
        // level is 0 whatever the stored state.
        return isAvailable() ? flags.getState() : 0;
    }

    public abstract int getType();

    public final boolean canWrite() {
        // folders with status 2 are never writable
        if(NetworkState.isOnline() && (!isFolder() || ((FolderItem) this).getStatus() != 2)) {
            PermissionFormatter permission = SyncCache.getInstance().findData(path);
            if(null == permission || PermissionLevel.PERMISSION_WRITE == permission.getPermissionLevel() || PermissionLevel.PERMISSION_FULL_CONTROL == permission.getPermissionLevel()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isFile() {
        return getType() == 1;
    }

    public final boolean isFolder() {
        return getType() == 2;
    }

    public final boolean canModify() {
        // Same rule as canWrite: online, not a status-2 folder, and either no cache entry or a
        // WRITE or FULL_CONTROL level.
        if(NetworkState.isOnline() && (!isFolder() || ((FolderItem) this).getStatus() != 2)) {
            PermissionFormatter permission = SyncCache.getInstance().findData(path);
            if(null == permission || PermissionLevel.PERMISSION_WRITE == permission.getPermissionLevel() || PermissionLevel.PERMISSION_FULL_CONTROL == permission.getPermissionLevel()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAvailable() {
        return flags.isOffline() || flags.isPending();
    }

    public final boolean canWriteRemote() {
        if(NetworkState.isOnline()) {
            SyncCache cache = SyncCache.getInstance();
            // Remote writing is judged by the parent path's permission, not by this item's own.
            PermissionFormatter permission = cache.findData(PathUtils.getParentPath(path));
            if(null == permission || PermissionLevel.PERMISSION_WRITE == permission.getPermissionLevel() || PermissionLevel.PERMISSION_FULL_CONTROL == permission.getPermissionLevel()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isKeyNormalized() {
        return PathUtils.isNormalized(key);
    }

    public final boolean isKeyEmpty() {
        return PathUtils.isEmpty(key);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + " - " + key + " : " + path;
    }

    public final boolean canFullControl() {
        if(NetworkState.isOnline()) {
            // Online, an empty key grants full control; otherwise checkPermission needs
            // FULL_CONTROL or a path with no cached entry.
            return isKeyEmpty() || checkPermission(this, PermissionLevel.PERMISSION_FULL_CONTROL);
        }
        return false;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setFlags(OfflineState flags) {
        this.flags = flags;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setLevel(int level) {
        // The state is written only when it differs from the current one.
        if(flags.getState() != level) {
            flags.setState(level);
        }
    }
}
