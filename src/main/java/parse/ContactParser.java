package parse;

import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import paths.PathUtils;
import permission.PermissionFormatter;
import renritro.IncomingShareItem;
import sharing.PermissionLevel;
import storage.model.OfflineState;
import storage.model.SharedUser;
import sync.cache.SyncCache;
import utils.ResponseUtils;

/**
 * Builds items, permissions and users from the server's JSON entries (folder listings, object
 * searches, permission lists and the contact directory).
 */
public final class ContactParser {

    /**
     * Static helpers only; never instantiated.
     */
    private ContactParser() {
    }

    /** The cached offline state of a local path. */
    public static OfflineState parseOfflineState(String path) {
        return SyncCache.getInstance().getState(path);
    }

    /**
     * A folder entry listed under parentPath; its sharing status comes from the cached permission
     * of its local path. Null when the entry has no path.
     */
    public static FolderItem parseFolder(JSONObject json, String parentPath) {
        // The server key. A missing or empty path gives null, so the entry is skipped.
        String key = json.optString("path", "");
        if (key.length() == 0) {
            return null;
        }
        // Without a name, the last segment of the key is used.
        String name = json.optString("name", PathUtils.getName(key));
        // The local path is built from the listing's parent and the name, not from the key. Cache
        // lookups use this path.
        String path = PathUtils.join(parentPath, name);
        PermissionFormatter data = SyncCache.getInstance().getData(path);
        // No cached permission means status 3, not shared.
        int status = data != null ? data.getStatus() : 3;
        return new FolderItem(key, path, name, status, parseOfflineState(path));
    }

    /** A file or folder entry listed under parentPath; null for other types or unreadable entries. */
    public static SyncItem parseItem(JSONObject json, String parentPath) {
        // A missing type reads as "" and falls through to null.
        String type = json.optString("type", "");
        if ("folder".equals(type)) {
            return parseFolder(json, parentPath);
        }
        if (!"file".equals(type)) {
            return null;
        }
        String key = json.optString("path", "");
        if (key.length() == 0) {
            return null;
        }
        String name = json.optString("name", PathUtils.getName(key));
        String path = PathUtils.join(parentPath, name);
        long modifiedTime;
        try {
            // A missing or unparsable date drops the entry instead of failing the whole listing.
            modifiedTime = ResponseUtils.parseDate(json.getString("modification_date"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            return null;
        }
        // A missing size reads as 0.
        return new FileItem(key, path, name, json.optLong("size", 0L), modifiedTime, parseOfflineState(path));
    }

    /**
     * Caches the user's own access to the item of a permission entry (path given, or the entry's
     * path when empty). Entries on the user's items give full control with status 1; grants to the
     * user give the granted level with status 2, under the link path once accepted. With
     * collectInvitations, grants not yet accepted are also added to the invitations.
     */
    public static void parsePermission(JSONObject json, String path, boolean collectInvitations) throws JSONException {
        // A missing path throws JSONException to the caller.
        String key = json.getString("path");
        String itemPath = TextUtils.isEmpty(path) ? key : path;
        String accountName = SyncCache.getInstance().getAccountName();
        String ownerId = json.optString("owner_identity", "");
        String ownerName = json.optString("owner_display_name", "");
        // Identities compare without case. The owner check runs first, so an entry owned by the
        // user never counts as a grant.
        if (ownerId.equalsIgnoreCase(accountName)) {
            SyncCache.getInstance().putData(itemPath, new PermissionFormatter(key, itemPath, ownerId, PathUtils.getName(itemPath), ownerName, 1, PermissionLevel.PERMISSION_FULL_CONTROL));
        } else if (json.optString("grantee_identity", "").equalsIgnoreCase(accountName)) {
            PermissionLevel level = PermissionFormatter.parseLevel(json.optString("level", ""));
            String linkPath = json.optString("link_path", "");
            // Linked only when the flag is set and a link path is given; otherwise the entry is
            // cached under the item path.
            boolean linked = json.optBoolean("is_linked", false) && linkPath.length() > 0;
            String localPath = linked ? linkPath : itemPath;
            String name = PathUtils.getName(localPath);
            SyncCache.getInstance().putData(localPath, new PermissionFormatter(key, localPath, ownerId, name, ownerName, 2, level));
            // Only grants that are neither accepted nor yet notified become invitations.
            if (collectInvitations && !linked && !json.optBoolean("is_grantee_notified", false)) {
                long created = ResponseUtils.parseDateMillis(json.optString("creation_date", null));
                SyncCache.getInstance().addListener(new IncomingShareItem(created, key, key, ownerName, level));
            }
        }
    }

    /** A user of the contact directory; the level is the user's explicit permission, if listed. */
    public static SharedUser parseContact(JSONObject json) throws JSONException {
        // Contacts without an identity are skipped with null.
        String identity = json.optString("identity", "");
        if (identity.length() == 0) {
            return null;
        }
        SharedUser user = new SharedUser(identity, json.optString("display_name", ""));
        user.setEmail(json.optString("email", ""));
        // Only the first explicit permission is used. An empty array leaves the level unset.
        JSONObject permission = json.has("explicit_permissions") && json.getJSONArray("explicit_permissions").length() > 0
                ? json.getJSONArray("explicit_permissions").getJSONObject(0) : null;
        if (permission != null) {
            user.setPermission(PermissionFormatter.parseLevel(permission.optString("level", "")));
        }
        return user;
    }

    /** A grantee of an item's permission list, with the granted level. */
    public static SharedUser parseSharedUser(JSONObject json) {
        String identity = json.optString("grantee_identity", "");
        if (identity.length() == 0) {
            return null;
        }
        SharedUser user = new SharedUser(identity, json.optString("grantee_display_name", ""));
        user.setEmail(json.optString("grantee_email", ""));
        // An unknown or missing level becomes disabled.
        user.setPermission(PermissionFormatter.parseLevel(json.optString("level", "")));
        return user;
    }
}
