/*
 * Keeps one process-wide, in-memory copy of a synced folder tree and its side data, with every map
 * keyed by normalized paths or keys. Folder listings live in mapItems under their parent path and
 * are guarded by lock. A lookup by path splits the path into parent and name and scans that
 * parent's listing, so getItem, updateState, rename and the progress updates all read through
 * getItems. Edits to listings are mirrored to SyncDatabaseHelper. Pending lists, offline states,
 * permission data and file records sit in separate maps, which rename moves together and clearAll
 * or setAccountName wipe.
 */
package sync.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import app.sync.db.ElementsColumns;
import app.sync.db.FilesColumns;
import app.sync.db.SyncDatabaseHelper;

import app.files.FileUtils;

import file.listing.FileListUtils;

import app.sync.model.FileItem;
import app.sync.model.SyncItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import paths.PathUtils;

import net.evvotec.sync.SyncAppManager;

import permission.PermissionFormatter;

import renritro.IncomingShareItem;
import renritro.ShareItem;

import storage.model.FileEntry;
import storage.model.FileInfo;
import storage.model.ItemMetadata;
import storage.model.OfflineState;

public final class SyncCache {

    /**
     * Created lazily by getInstance; every other member belongs to this one object.
     */
    private static SyncCache instance;

    private int mode;

    private long timestamp = 0;

    private String accountName = "";

    private String accountId = "";

    private String syncUrl = "";

    private boolean ready = false;

    /**
     * Normalized folder path mapped to that folder's children; reads and writes happen under lock,
     * and setItemsByKey can swap the whole map.
     */
    private Map<String, List<SyncItem>> mapItems = new HashMap<>();

    /**
     * A second listing per folder, which findItemByPath reads only when the main listing has no
     * match; access synchronizes on the map itself.
     */
    private final ConcurrentHashMap<String, List<SyncItem>> pendingItemLists = new ConcurrentHashMap<>();

    /**
     * Permission data by normalized path; findData falls back to the nearest ancestor that has an
     * entry.
     */
    private Map<String, PermissionFormatter> dataByKey = new ConcurrentHashMap<>();

    /**
     * File records keyed by the normalized server hash of each record, not by item path.
     */
    private Map<String, FileInfo> records = new ConcurrentHashMap<>();

    /**
     * Plain list with no locking; getListeners hands out this live list.
     */
    private final ArrayList<IncomingShareItem> listeners = new ArrayList<>();

    private final SparseArray<String> idNames = new SparseArray<>();

    /**
     * A path with no entry counts as neither offline nor pending, which is how getState reads a
     * miss.
     */
    private Map<String, OfflineState> states = new ConcurrentHashMap<>();

    /**
     * Copies of file items keyed by normalized key, guarded by synchronizing on this map; progress
     * updates change the copy, not the listed item.
     */
    private final HashMap<String, FileItem> pending = new HashMap<>();

    /**
     * Keys are stored and looked up exactly as given, with no normalization, unlike the other
     * maps.
     */
    private final HashMap<String, FileEntry> attachments = new HashMap<>();

    /**
     * Guards mapItems and the lists inside it; synchronized is reentrant, so nested calls such as
     * getItem inside updateProgress may take it again.
     */
    private final Object lock = new Object();

    /**
     * The class-level block makes concurrent first calls share a single object.
     */
    public static synchronized SyncCache getInstance() {
        SyncCache syncCache;
        synchronized (SyncCache.class) {
            if (instance == null) {
                instance = new SyncCache();
            }
            syncCache = instance;
        }
        return syncCache;
    }

    /**
     * Returns a copy, so callers can iterate while other threads edit the listing; returns null,
     * not an empty list, for a folder never listed.
     */
    public final ArrayList getItems(final String str) {
        ArrayList copy;
        synchronized (this.lock) {
            List list = (List) this.mapItems.get(PathUtils.normalize(str));
            copy = list != null ? new ArrayList(list) : null;
        }
        return copy;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    /**
     * True only when no pending list is stored for the path, whatever the main listing holds.
     */
    public final boolean isMissing(final String str) {
        boolean z;
        synchronized (this.pendingItemLists) {
            z = this.pendingItemLists.get(PathUtils.normalize(str)) == null;
        }
        return z;
    }

    public final boolean hasPending(final String str) {
        boolean containsKey;
        synchronized (this.pending) {
            containsKey = this.pending.containsKey(PathUtils.normalize(str));
        }
        return containsKey;
    }

    /**
     * A folder mapped to an empty list still makes the cache non-empty.
     */
    public final boolean isEmpty() {
        boolean isEmpty;
        synchronized (this.lock) {
            isEmpty = this.mapItems.values().isEmpty();
        }
        return isEmpty;
    }

    /**
     * Never cleared, not even by reset or clearAll.
     */
    public final void setReady() {
        this.ready = true;
    }

    /**
     * Stores the caller's list itself, so later edits by the caller show in the cache; the map key
     * is normalized while the database call gets the raw path.
     */
    public final void putItems(String str, ArrayList arrayList) {
        synchronized (this.lock) {
            this.mapItems.put(PathUtils.normalize(str), arrayList);
            SyncDatabaseHelper.replaceStructure(str, arrayList);
        }
    }

    /**
     * Duplicates are detected by case-insensitive title in the parent; unlike addItem, this
     * neither re-sorts the listing nor saves the entry to the database.
     */
    public final void addItemIfAbsent(final ShareItem shareItem) {
        synchronized (this.lock) {
            final String s = PathUtils.getParentPath(shareItem.getPath());
            if (this.findItem(s, shareItem.getFileName()) == null) {
                List list = this.mapItems.get(PathUtils.normalize(s));
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(shareItem.toRemoteEntry());
                // The new entry is appended to the parent's list, or to a new list when the parent
                // has none yet.
                this.mapItems.put(PathUtils.normalize(s), list);
            }
        }
    }

    /**
     * When s is null, the server hash doubles as the item path. A size is filled in only when the
     * listed file shows zero or less, so a known size is kept.
     */
    public final void putRecord(final String s, final FileInfo fileInfo) {
        this.records.put(PathUtils.normalize(fileInfo.getServerHash()), fileInfo);
        final SyncItem item = this.getItem((s == null) ? fileInfo.getServerHash() : s);
        if (item != null && item.isFile()) {
            final FileItem fileItem = (FileItem)item;
            if (fileItem.getSize() <= 0L) {
                fileItem.setSize(fileInfo.getCachedSize());
            }
        }
    }

    /**
     * An existing name for the same id is replaced.
     */
    public final void putIdName(final int n, final String s) {
        this.idNames.put(n, s);
    }

    /**
     * b is the offline flag and b2 the pending flag; if both are false the stored state is
     * dropped. For example, (p, false, true, 3) stores a pending, non-offline state, removes the
     * item from the offline root listing and refreshes its database mark.
     */
    public final void updateState(final String s, final boolean b, final boolean b2, final int n) {
        if (!b && !b2) {
            this.states.remove(PathUtils.normalize(s));
        }
        else {
            final OfflineState offlineState = new OfflineState(n, b, b2);
            this.states.put(PathUtils.normalize(s), offlineState);
        }
        final SyncItem item = this.getItem(s);
        if (item != null) {
            if (b) {
                this.addItem(PathUtils.getOfflineRoot(), item);
            }
            else {
                this.removeItem(PathUtils.getOfflineRoot(), item);
                // The item is removed only from the offline root listing, so this lookup still
                // finds it in its own parent.
                SyncDatabaseHelper.updateOfflineMarkAsync(this.getItem(s));
            }
        }
    }

    public final void putData(final String s, final PermissionFormatter permissionFormatter) {
        this.dataByKey.put(PathUtils.normalize(s), permissionFormatter);
    }

    /**
     * The list is stored as given, not copied.
     */
    public final void putNameItems(final String s, final ArrayList list) {
        synchronized (this.pendingItemLists) {
            this.pendingItemLists.put(PathUtils.normalize(s), list);
        }
    }

    // Re-sorts the list of a folder: folders first, then files and the manager's extra items
    public final void sortItems(final String s) {
        // Listings are keyed by normalized path, so the key is computed once and used for every
        // access.
        final String key = PathUtils.normalize(s);
        final ArrayList<SyncItem> folders = new ArrayList<>();
        final ArrayList<SyncItem> files = new ArrayList<>();
        // Fetched before taking lock, so the manager call never runs while the cache is locked.
        final List<SyncItem> listeners = SyncAppManager.getInstance().getListeners(key);
        synchronized (this.lock) {
            if (this.mapItems.get(key) != null) {
                if (listeners != null) {
                    // The extra items are stripped first so that appending them again below does
                    // not duplicate them.
                    this.mapItems.get(key).removeAll(listeners);
                }
                // Each child's pending flag is recomputed from whether the folder itself is
                // active.
                final boolean active = this.getState(key).isActive();
                for (final SyncItem item : this.mapItems.get(key)) {
                    item.getFlags().updatePending(active);
                    if (item.isFolder()) {
                        folders.add(item);
                    }
                    else {
                        files.add(item);
                    }
                }
                final ArrayList<SyncItem> items = new ArrayList<SyncItem>();
                if (listeners != null) {
                    // The extra items join the files before sorting, so they are ordered by name
                    // among the files.
                    files.addAll(listeners);
                }
                FileListUtils.sortByName(folders);
                items.addAll(folders);
                FileListUtils.sortByName(files);
                items.addAll(files);
                // Puts in a fresh list, so any reference to the old list, such as the one held in
                // addItem, is no longer the cached one.
                this.mapItems.put(key, items);
            }
        }
    }

    /**
     * Gathers search matches for s2 from every listing at or inside s. Listings under the offline
     * root are skipped unless s is itself an offline path.
     */
    public final ArrayList collectItems(final String s, final String s2) {
        final ArrayList list = new ArrayList();
        synchronized (this.lock) {
            for (final String s3 : this.mapItems.keySet()) {
                if ((!PathUtils.isOfflinePath(s3) || PathUtils.isOfflinePath(s))) {
                    final List<SyncItem> items = this.mapItems.get(s3);
                    if (PathUtils.isInside(s3, s) && items != null) {
                        list.addAll(FileListUtils.filterBySearch(s2, items));
                    }
                }
            }
        }
        return list;
    }

    /**
     * For each listing at or inside s, deletes each entry's database row and, for files, the
     * cached upload, then drops the listing.
     */
    public final void removeMatching(final String s) {
        synchronized (this.lock) {
            final ArrayList<String> list = new ArrayList<String>();
            for (final String s2 : this.mapItems.keySet()) {
                if (!PathUtils.isInside(s2, s)) {
                    continue;
                }
                for (final SyncItem fileItem : this.mapItems.get(s2)) {
                    if (fileItem.isFile()) {
                        FileUtils.removeCachedUpload(fileItem.getKey());
                    }
                    SyncDatabaseHelper.deleteStructureEntry(s2, fileItem);
                }
                list.add(s2);
            }
            // Keys are removed after the scan, because removing from a HashMap while iterating its
            // key set throws ConcurrentModificationException.
            final Iterator<String> iterator2 = list.iterator();
            while (iterator2.hasNext()) {
                this.mapItems.remove(iterator2.next());
            }
        }
    }

    public final void removeAttachment(final String s) {
        this.attachments.remove(s);
    }

    public final void removePending(final String s) {
        synchronized (this.pending) {
            this.pending.remove(PathUtils.normalize(s));
        }
    }

    /**
     * A null item is ignored; List.remove drops only the first element equal to it.
     */
    public final void removeItem(final String s, final SyncItem syncItem) {
        if (syncItem == null) {
            return;
        }
        synchronized (this.lock) {
            final List list = this.mapItems.get(PathUtils.normalize(s));
            if (list != null) {
                list.remove(syncItem);
            }
        }
    }

    public final void removeRecord(final String s) {
        this.records.remove(PathUtils.normalize(s));
    }

    /**
     * The map keys are not used: each element is removed from the listing of its own parent, taken
     * from its path.
     */
    public final void removeAll2(final HashMap hashMap) {
        for (final String key : (Set<String>) hashMap.keySet()) {
            final Iterator iterator2 = ((List)hashMap.get(key)).iterator();
            while (iterator2.hasNext()) {
                final SyncItem fileItem = (FileItem)iterator2.next();
                this.removeItem(PathUtils.getParentPath(fileItem.getPath()), fileItem);
            }
        }
    }

    public final void removeData(final String s) {
        this.dataByKey.remove(PathUtils.normalize(s));
    }

    /**
     * accountId, syncUrl, mode, timestamp and the ready flag keep their values.
     */
    public final void reset() {
        this.accountName = "";
        this.clearAll();
    }

    /**
     * Keys and paths are rewritten separately, since an item's key and path may differ. Order:
     * pending list dropped, permission data re-keyed, items moved, offline states moved, records
     * re-keyed, then the database rename.
     */
    public final void rename(final String oldKey, final String oldPath, final String newKey, final String newPath) {
        this.pendingItemLists.remove(PathUtils.normalize(oldPath));
        final String pathPrefix = PathUtils.normalize(oldPath);
        // Iterating a snapshot of the keys means entries put back under new paths are not visited
        // again in this pass.
        for (final String s5 : new ArrayList<>(this.dataByKey.keySet())) {
            // Only the folder itself and paths inside it match, so a sibling whose name starts
            // with the old name, such as "a" and "ab", is left alone.
            if (PathUtils.isInside(s5, pathPrefix)) {
                final PermissionFormatter permissionFormatter = this.dataByKey.remove(s5);
                if (permissionFormatter == null) {
                    continue;
                }
                // For example, renaming folder /a to /b turns data at /a/x into path /b/x, stored
                // under that normalized path.
                permissionFormatter.setKey(PathUtils.replacePrefix(permissionFormatter.getKey(), oldKey, newKey));
                permissionFormatter.setPath(PathUtils.replacePrefix(permissionFormatter.getPath(), oldPath, newPath));
                this.dataByKey.put(PathUtils.normalize(permissionFormatter.getPath()), permissionFormatter);
            }
        }
        // moveItem must run first, because moveChildren finds each item at its new path while
        // reading the state still stored under the old one.
        this.moveItem(oldPath, newKey, newPath);
        this.moveChildren(oldPath, newPath);
        final ArrayList<String> list = new ArrayList<>(this.records.keySet());
        final String keyPrefix = PathUtils.normalize(oldKey);
        for (final String key : list) {
            if (PathUtils.isInside(key, keyPrefix)) {
                // Each matching record gets its hash prefix rewritten and is stored again under
                // the new normalized hash.
                final FileInfo fileInfo = this.records.remove(key);
                fileInfo.setServerHash(PathUtils.replacePrefix(fileInfo.getServerHash(), oldKey, newKey));
                this.records.put(PathUtils.normalize(fileInfo.getServerHash()), fileInfo);
            }
        }
        SyncDatabaseHelper.renameFilesAsync(oldKey, newKey);
    }

    /**
     * Folders and unknown paths are ignored; only a listed file gets the level and progress.
     */
    public final void updateProgress(int n, int n2, final String s) {
        synchronized (this.lock) {
            final SyncItem item = this.getItem(s);
            if (item != null && item.isFile()) {
                final FileItem fileItem = (FileItem)item;
                fileItem.setLevel(n);
                fileItem.setProgress(n2);
            }
        }
    }

    /**
     * s is the old path and s2 the new one. The old state is copied to the new path, with pending
     * recomputed from the new parent's active flag, then the same is done for each child,
     * rebuilding its old path from s and the child's title.
     */
    private void moveChildren(final String s, final String s2) {
        synchronized (this.lock) {
            final SyncItem item = this.getItem(s2);
            if (item != null) {
                final OfflineState state = this.getState(s);
                state.updatePending(this.getState(PathUtils.getParentPath(s2)).isActive());
                item.setFlags(state);
                // Clearing the old path also takes the item out of the offline root listing; the
                // next call adds it back if the copied state is offline.
                this.updateState(s, false, false, 0);
                this.updateState(s2, state.isOffline(), state.isPending(), 0);
                if (item.isFolder()) {
                    final List<SyncItem> items = this.getItems(item.getPath());
                    if (items != null) {
                        for (final SyncItem syncItem : items) {
                            this.moveChildren(PathUtils.join(null, new String[]{s, syncItem.getTitle()}), syncItem.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * s is the old path, s2 the new key and s3 the new path. Children move first, depth-first,
     * while the folder's listing is still under its old path. The item then leaves its old
     * parent's listing, takes the new key, path and title, and joins the new parent, which
     * re-sorts and saves it.
     */
    private void moveItem(final String s, final String s2, final String s3) {
        synchronized (this.lock) {
            final SyncItem item = this.getItem(s);
            if (item != null) {
                if (item.isFolder()) {
                    // getItems returns a copy, so removing children from this listing during the
                    // loop leaves the iteration intact.
                    final List<SyncItem> items = this.getItems(item.getPath());
                    if (items != null) {
                        for (final SyncItem syncItem : items) {
                            this.moveItem(syncItem.getPath(), PathUtils.join(null, new String[]{s2, syncItem.getTitle()}), PathUtils.join(null, new String[]{s3, syncItem.getTitle()}));
                        }
                    }
                }
                this.removeItem(PathUtils.getParentPath(s), item);
                item.setKey(s2);
                item.setPath(s3);
                item.setTitle(PathUtils.getName(s3));
                this.addItem(PathUtils.getParentPath(s3), item);
                // Database rows under the old path prefix are deleted asynchronously after the
                // cache has moved.
                SyncDatabaseHelper.deleteByPathPrefixAsync(s);
            }
        }
    }

    public final void setSyncUrl(final String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public final void setMode(final int mode) {
        this.mode = mode;
    }

    public final void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    public final void putAttachment(final String s, final FileEntry fileEntry) {
        this.attachments.put(s, fileEntry);
    }

    /**
     * Stores a copy, so later changes to the caller's item and progress updates to the stored
     * entry stay apart.
     */
    public final void addPending(final FileItem fileItem) {
        synchronized (this.pending) {
            this.pending.put(PathUtils.normalize(fileItem.getKey()), fileItem.copy());
        }
    }

    /**
     * Keys should already be normalized, because getRecord normalizes each lookup.
     */
    public final void setRecordsByKey(final ConcurrentHashMap<String, FileInfo> records) {
        this.records = records;
    }

    /**
     * Skips an item already in the listing by equals; otherwise appends it, re-sorts the listing
     * and saves the entry asynchronously.
     */
    public final void addItem(final String s, final SyncItem e) {
        synchronized (this.lock) {
            List<SyncItem> items = this.mapItems.get(PathUtils.normalize(s));
            if (items == null) {
                items = new ArrayList<>();
            }
            if (!items.contains(e)) {
                items.add(e);
                this.mapItems.put(PathUtils.normalize(s), items);
                this.sortItems(PathUtils.normalize(s));
                SyncDatabaseHelper.saveStructureElementAsync(e);
            }
        }
    }

    public final void setStateByKey(final ConcurrentHashMap<String, OfflineState> states) {
        this.states = states;
    }

    /**
     * No duplicate check, so the same object can be added twice.
     */
    public final void addListener(final IncomingShareItem incomingShareItem) {
        this.listeners.add(incomingShareItem);
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Clears listings, permission data, offline states and records, and deletes every row of the
     * files table; pending lists, pending copies, attachments, id names and listeners stay.
     */
    public final void clearAll() {
        synchronized (this.lock) {
            this.mapItems.clear();
        }
        this.dataByKey.clear();
        this.states.clear();
        // Cached uploads are removed before the records are cleared, because their hashes come
        // from the records.
        for (final FileInfo fileInfo : getInstance().records.values()) {
            FileUtils.removeCachedUpload(fileInfo.getServerHash());
        }
        final String[] columns = SyncDatabaseHelper.COLUMNS;
        SyncAppManager.getAppContext().getContentResolver().delete(FilesColumns.CONTENT_URI, null, null);
        getInstance().clearRecords();
    }

    public final void setDataByKey(final ConcurrentHashMap<String, PermissionFormatter> dataByKey) {
        this.dataByKey = dataByKey;
    }

    public final void clearRecords() {
        this.records.clear();
    }

    /**
     * Swapped under lock so that no locked operation sees the map change partway through.
     */
    public final void setItemsByKey(final ConcurrentHashMap<String, List<SyncItem>> mapItems) {
        synchronized (this.lock) {
            this.mapItems = mapItems;
        }
    }

    /**
     * Every listed item gets fresh, inactive flags, and the offline root listing is emptied in
     * place.
     */
    public final void clearStates() {
        this.states.clear();
        synchronized (this.lock) {
            for (final List<SyncItem> list : this.mapItems.values()) {
                if (list != null) {
                    final Iterator iterator2 = list.iterator();
                    while (iterator2.hasNext()) {
                        final SyncItem syncItem = (SyncItem)iterator2.next();
                        if (syncItem != null) {
                            syncItem.setFlags(new OfflineState(0, false, false));
                        }
                    }
                }
            }
            final List<SyncItem> list2 = this.mapItems.get(PathUtils.normalize(PathUtils.getOfflineRoot()));
            if (list2 != null) {
                list2.clear();
            }
        }
    }

    /**
     * When the manager holds a non-empty pending key that differs from the new name, the files
     * table, records and elements table are wiped first. accountName must not be null while such a
     * key is set, since equals is called on it.
     */
    public final void setAccountName(final String accountName) {
        if (SyncAppManager.getInstance().getPendingKey() != null && !"".equals(SyncAppManager.getInstance().getPendingKey()) && !accountName.equals(SyncAppManager.getInstance().getPendingKey())) {
            final String[] columns = SyncDatabaseHelper.COLUMNS;
            SyncAppManager.getAppContext().getContentResolver().delete(FilesColumns.CONTENT_URI, null, null);
            getInstance().clearRecords();
            SyncAppManager.getAppContext().getContentResolver().delete(ElementsColumns.CONTENT_URI, null, null);
        }
        this.accountName = accountName;
    }

    public final void clearData() {
        this.dataByKey.clear();
    }

    /**
     * Changes only the stored copy; an unknown key does nothing.
     */
    public final void updatePendingProgress(final int n, final int n2, final String s) {
        synchronized (this.pending) {
            final FileItem fileItem = this.pending.get(PathUtils.normalize(s));
            if (fileItem != null) {
                fileItem.setLevel(n);
                fileItem.setProgress(n2);
            }
        }
    }

    public final void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Null or empty paths give null; otherwise the name is matched case-insensitively in the
     * parent's listing.
     */
    public final SyncItem getItem(final String s) {
        if (TextUtils.isEmpty((CharSequence)s)) {
            return null;
        }
        return this.findItem(PathUtils.getParentPath(s), PathUtils.getName(s));
    }

    /**
     * Returns the first child whose title matches s2 ignoring case, iterating a copied listing.
     */
    public final SyncItem findItem(final String s, final String s2) {
        final List<SyncItem> items = this.getItems(s);
        if (items != null) {
            for (final SyncItem syncItem : items) {
                if (syncItem.getTitle().equalsIgnoreCase(s2)) {
                    return syncItem;
                }
            }
        }
        return null;
    }

    public final String getSyncUrl() {
        return this.syncUrl;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final int getMode() {
        return this.mode;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final FileEntry getAttachment(String key) {
        return this.attachments.get(key);
    }

    /**
     * Level and progress are read under the same lock, so the snapshot never mixes values from two
     * updates.
     */
    public final ItemMetadata getPendingInfo(final String s) {
        synchronized (this.pending) {
            final FileItem fileItem = this.pending.get(PathUtils.normalize(s));
            if (fileItem == null) {
                return null;
            }
            return new ItemMetadata(fileItem.getLevel(), fileItem.getProgress(), fileItem.getKey(), fileItem.getPath());
        }
    }

    /**
     * Matches full paths with pathsEqual rather than titles, then falls back to the pending list
     * of the same parent.
     */
    public final SyncItem findItemByPath(final String s) {
        final List<SyncItem> items = this.getItems(PathUtils.getParentPath(s));
        if (items != null) {
            for (final SyncItem syncItem : items) {
                if (PathUtils.pathsEqual(syncItem.getPath(), s)) {
                    return syncItem;
                }
            }
        }
        final List<SyncItem> pendingItems = this.getPendingItems(PathUtils.getParentPath(s));
        if (pendingItems == null) {
            return null;
        }
        for (final SyncItem syncItem2 : pendingItems) {
            if (PathUtils.pathsEqual(syncItem2.getPath(), s)) {
                return syncItem2;
            }
        }
        return null;
    }

    public final FileInfo getRecord(String key) {
        return this.records.get(PathUtils.normalize(key));
    }

    /**
     * SparseArray.get returns null for an unknown id.
     */
    public final String getIdName(final int n) {
        return this.idNames.get(n);
    }

    /**
     * Offline and empty paths always get a fresh inactive state. A miss also returns a new object,
     * so changes to it are not stored, while a hit returns the stored object that callers such as
     * moveChildren mutate.
     */
    public final OfflineState getState(final String s) {
        if (PathUtils.isOfflinePath(s) || TextUtils.isEmpty((CharSequence)s)) {
            return new OfflineState(0, false, false);
        }
        final OfflineState offlineState = this.states.get(PathUtils.normalize(s));
        return (offlineState == null) ? new OfflineState(0, false, false) : offlineState;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final PermissionFormatter getData(final String s) {
        return this.dataByKey.get(PathUtils.normalize(s));
    }

    // Walks up the parents until an entry is found
    public final PermissionFormatter findData(final String s) {
        // Each step moves to PathUtils.getParentPath of the previous path and stops at the first
        // entry found or at an empty path; empty input gives null.
        PermissionFormatter permissionFormatter = null;
        if (!TextUtils.isEmpty((CharSequence)s)) {
            for (String s2 = s; permissionFormatter == null && !TextUtils.isEmpty((CharSequence)s2); s2 = PathUtils.getParentPath(s2)) {
                permissionFormatter = this.dataByKey.get(PathUtils.normalize(s2));
            }
        }
        return permissionFormatter;
    }

    /**
     * Returns the stored list itself, not a copy, so iterating it happens outside this lock.
     */
    public final List getPendingItems(final String s) {
        synchronized (this.pendingItemLists) {
            return this.pendingItemLists.get(PathUtils.normalize(s));
        }
    }

    /**
     * Returns the live list; changes by the caller change the cache.
     */
    public final ArrayList getListeners() {
        return this.listeners;
    }

    /**
     * The cache counts as initialized once any folder list is held, as after rebuilding it from
     * the database, which always stores the root list.
     */
    public final boolean isInitialized() {
        return !this.isEmpty();
    }

    /**
     * Adds the entry to the list of the folder that holds the given path.
     */
    public final void putStructureEntry(final String path, final SyncItem entry) {
        this.addItem(PathUtils.getParentPath(path), entry);
    }
}
