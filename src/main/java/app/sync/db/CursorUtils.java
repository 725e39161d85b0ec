/*
 * Keeps a local content-provider database of the synced folder structure, per-file server records,
 * download states and pending uploads, alongside the in-memory SyncCache. Read helpers turn cursor
 * rows into model objects; the single-record getters check SyncCache first and fill it after a
 * database hit. Several writers also update or clear the cache, then send a change broadcast.
 * Multi-row and batch writes are wrapped in Runnable tasks and handed to one single-thread
 * executor, so they run one at a time in the order they were queued. rebuildCache reloads the
 * cache's maps from the structure and file-record tables.
 */
package app.sync.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import permission.PermissionFormatter;
import sharing.PermissionLevel;
import app.sync.sharing.SharingUtils;
import paths.PathUtils;
import file.listing.FileListUtils;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;
import storage.model.FileEntry;
import storage.model.FileInfo;
import storage.model.OfflineState;
import storage.model.SharedUser;
import storage.model.UploadingFileRecord;
import sync.cache.SyncCache;

/**
 * Methods that touch the provider directly do so on the calling thread; only the methods ending in
 * Async hand their work to the executor.
 */
public final class CursorUtils {

    /**
     * &Single worker thread running the asynchronous database tasks&;
     */
    private static final @NotNull ExecutorService executor =
            Executors.newSingleThreadExecutor();
    /**
     * &Projection columns from the ContactsContract used when retrieving contacts&;
     */
    public static final @NotNull String[] CONTACT_COLUMNS =
            new String[] {
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.GroupMembership.DATA1
            };


    /**
     * Builds, but does not apply, one insert into the structure table; the tasks add it to a batch
     * after a delete. structure_path stores the parent of getPath(), link_path the raw getPath(),
     * path the key, and path_lowercase the normalized key. That last column is what the other
     * deletes and updates here match on. Folders take sharing, permission and owner from the
     * SyncCache entry for their path. Files take size and modification time and are always given
     * read permission.
     */
    static @NotNull ContentProviderOperation buildInsertOperation(SyncItem data) {

        final @NotNull
        ContentValues values = new ContentValues();
        values.put("structure_path", PathUtils.getParentPath(data.getPath()));
        values.put("link_path", data.getPath());
        values.put("path", data.getKey());
        values.put("path_lowercase", PathUtils.normalize(data.getKey()));
        values.put("name", data.getTitle());
        final @NotNull
        OfflineState flags = data.getFlags();
        // Flags are stored as 1 or 0. readStructureElement and the offline queries treat only
        // exactly 1 as set.
        values.put(
                "root_offline_mark",
                flags.isOffline() ? 1
                        : 0
        );
        values.put(
                "child_offline_mark",
                flags.isPending() ? 1
                        : 0
        );
        if (data.isFolder()) {
            final @NotNull
            FolderItem folderElem = (FolderItem) data;
            // Null when the cache has no sharing data for this folder; the row then falls back to
            // read permission and an empty owner name.
            final @Nullable
            PermissionFormatter sharedInfo =
                    SyncCache.getInstance().getData(folderElem.getPath());

            values.put("type", "folder");
            values.put("sharing", SharingUtils.format(folderElem.getStatus()));
            // Permission is written as text with String.valueOf and read back with
            // PermissionLevel.valueOf in getShareInfo and rebuildCache, so the two forms must
            // match.
            values.put(
                    "permission",
                    String.valueOf(
                            sharedInfo == null
                                    ? PermissionLevel.PERMISSION_READ
                                    : sharedInfo.getPermissionLevel()
                    )
            );
            // owner_name is written only for folders; file rows leave it unset.
            values.put(
                    "owner_name",
                    sharedInfo == null ? "" : sharedInfo.getOwnerName()
            );
        }
        else {
            final @NotNull
            FileItem fileElem = (FileItem) data;

            values.put("type", "file");
            // size and modification_date_millis exist only on file rows, and readStructureElement
            // reads them back for every non-folder row.
            values.put("size", fileElem.getSize());
            values.put(
                    "modification_date_millis",
                    fileElem.getModifiedTime()
            );
            // Files never consult the cache for sharing data; their permission is fixed.
            values.put(
                    "permission",
                    String.valueOf(PermissionLevel.PERMISSION_READ)
            );
        }

        return ContentProviderOperation.newInsert(StructureContract.CONTENT_URI)
                .withValues(values)
                .build();
    }

    /**
     * Queues a delete-then-insert of the row matched by the item's normalized key, so it acts as a
     * replace even when no row existed yet.
     */
    public static void replaceStructureElementAsync(@NotNull SyncItem element) {

        executor.execute(new DeleteStructureElementTask(element));
    }

    /**
     * The copy means later changes to the caller's list do not reach the queued task. Only the
     * list is copied; the items themselves are shared.
     */
    public static void replaceStructureAsync(String structurePath, ArrayList<SyncItem> elements) {

        executor.execute(new ReplaceStructureTask(
                structurePath,
                new ArrayList<>(elements)
        ));
    }

    /**
     * Queues an update of just the two offline mark columns on the row whose path_lowercase equals
     * the item's normalized key.
     */
    public static void updateOfflineMarkAsync(@NotNull SyncItem element) {

        executor.execute(new UpdateOfflineMarkTask(element));
    }

    /**
     * Facilitates the extraction of stored download state from a cursor pointing to stored
     * download states.
     *
     * @param cursor Must ALREADY be on the correct item pointing to the required data,
     *               no {@code moveToNext/Prev} calls should be made on it.
     * @param record The file record to which this download state is tied.
     * @return The restored {@link FileEntry} state.
     */
    @Contract("_, _ -> new")
    private static FileEntry createDownloadState(@NotNull Cursor cursor,
                                                 @NotNull FileInfo record) {

        // Every column is looked up by name, so the cursor must include all six; getDownloadState
        // queries with a null projection, which returns every column.
        return new FileEntry(
                record,
                cursor.getString(cursor.getColumnIndex("download_salt")),
                cursor.getBlob(cursor.getColumnIndex("last_downloaded_block")),
                cursor.getLong(cursor.getColumnIndex(
                        "total_data_length")
                ),
                cursor.getLong(cursor.getColumnIndex(
                        "downloaded_data_length")
                ),
                cursor.getLong(cursor.getColumnIndex(
                        "downloaded_encrypted_data_length")
                )
        );
    }

    /**
     * &Read the structure element represented by a cursor row&;
     * @param cursor Must ALREADY be on the correct item pointing to the required data,
     *               no {@code moveToNext/Prev} calls should be made on it.
     * @return The restored {@link SyncItem} element.
     */
    public static @NotNull SyncItem readStructureElement(@NotNull Cursor cursor) {

        // type alone picks the class: anything but the exact string folder, including null, is
        // rebuilt as a file.
        final @NotNull
        String type = cursor.getString(cursor.getColumnIndex("type"));
        final @NotNull
        String path = cursor.getString(cursor.getColumnIndex("path"));
        final @NotNull
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // The first OfflineState argument is always 0 here; only the two marks are restored, each
        // true only when the stored int is exactly 1.
        final @NotNull
        OfflineState flags = new OfflineState(
                0,
                cursor.getInt(cursor.getColumnIndex("root_offline_mark"))
                        == 1,
                cursor.getInt(cursor.getColumnIndex("child_offline_mark"))
                        == 1
        );
        // link_path holds the getPath() value written by buildInsertOperation, while path holds
        // the key; both go back into the constructor.
        final @NotNull
        String realPath = cursor.getString(
                cursor.getColumnIndex("link_path")
        );
        if ("folder".equals(type)) {
            return new FolderItem(
                    path,
                    realPath,
                    name,
                    SharingUtils.parse(
                            cursor.getString(cursor.getColumnIndex("sharing"))
                    ),
                    flags
            );
        }
        else {
            return new FileItem(
                    path,
                    realPath,
                    name,
                    cursor.getLong(cursor.getColumnIndex("size")),
                    cursor.getLong(
                            cursor.getColumnIndex("modification_date_millis")
                    ),
                    flags
            );
        }
    }

    /**
     * Constructs a new {@link storage.model.FileInfo} instance from the given cursor.
     * @param cursor The cursor from which to read the fields.
     * @return The new record instance.
     */
    public static @NotNull FileInfo readFileRecord(@NotNull Cursor cursor) {

        // Reads seven columns by name, so any caller's projection must include all of them, as the
        // explicit projections in the offline queries do.
        return new FileInfo(
                cursor.getString(cursor.getColumnIndex("user_id")),
                cursor.getString(
                        cursor.getColumnIndex("physical_filename")
                ),
                cursor.getString(
                        cursor.getColumnIndex("old_server_sha_digest")
                ),
                cursor.getString(
                        cursor.getColumnIndex("old_physical_filename")
                ),
                cursor.getString(
                        cursor.getColumnIndex("server_filename")
                ),
                cursor.getString(
                        cursor.getColumnIndex("sha_digest")
                ),
                cursor.getLong(
                        cursor.getColumnIndex("server_size")
                )
        );
    }

    /**
     * The cache is written first, under oldPath. The database then gets an update of the row whose
     * server_filename equals the normalized getServerHash(). Only if no row matched are user_id
     * and server_filename added and a new row inserted. Exactly one broadcast follows: an insert
     * notice when a row was created, an update notice otherwise.
     */
    public static void upsertFileRecord(String oldPath, @NotNull FileInfo record) {
        SyncCache.getInstance().putRecord(oldPath, record);

        final @NotNull
        String serverFilename = PathUtils.normalize(record.getServerHash());
        final @NotNull
        String[] whereArgs = new String[] { serverFilename };
        final @NotNull
        ContentValues values = new ContentValues();
        values.put("old_physical_filename", record.getLocalPath());
        values.put(
                "old_server_sha_digest",
                record.getPreviousLocalHash()
        );
        values.put("physical_filename", record.getPreviousLocalPath());
        values.put("sha_digest", record.getLocalHash());
        values.put("server_size", record.getCachedSize());
        final @NotNull
        ContentResolver contentResolver =
                SyncAppManager.getAppContext().getContentResolver();
        // update returns the number of rows changed; zero means no row exists yet for this server
        // filename.
        int updated = contentResolver.update(
                FileRecordsContract.CONTENT_URI,
                values,
                "server_filename=?",
                whereArgs
        );
        if (updated == 0) {
            // Identity columns are set only on insert, so an update never rewrites user_id or
            // server_filename.
            values.put("user_id", record.getId());
            values.put("server_filename", serverFilename);
            contentResolver.insert(FileRecordsContract.CONTENT_URI, values);
            FileRecordChangeReceiver.sendInsert(serverFilename, record);
        }
        else {
            FileRecordChangeReceiver.sendUpdate(serverFilename, record);
        }
    }

    /**
     * Unlike upsertFileRecord, the queued task leaves SyncCache untouched. The list is not copied,
     * so the caller must not change it after queuing.
     */
    public static void upsertFileRecordsAsync(ArrayList<FileInfo> records) {

        executor.execute(new FileRecordUpsertTask(records));
    }

    /**
     * &Saves a new upload record for the given file.&;
     */
    public static void saveUploadRecord(@NotNull UploadingFileRecord record) {

        final @NotNull
        ContentValues values = new ContentValues();
        // These four columns are the ones getUploadRecords reads back, mapping getPath and
        // getLinkPath to server_path and server_link_path.
        values.put("file_path", record.getFilePath());
        values.put("server_path", record.getPath());
        values.put("server_link_path", record.getLinkPath());
        values.put("upload_salt", record.getSalt());
        SyncAppManager.getAppContext().getContentResolver().insert(
                UploadContract.CONTENT_URI,
                values
        );
    }

    /**
     * &Read the {@link SharedUser} represented by a cursor row&;
     * @param cursor Must ALREADY be on the correct item pointing to the required data,
     *               no {@code moveToNext/Prev} calls should be made on it.
     * @return The restored {@link SharedUser}.
     */
    public static @NotNull SharedUser readContact(@NotNull Cursor cursor) {

        final @NotNull
        SharedUser user = new SharedUser();
        user.setRole(3);
        user.setUserId(
                cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))
        );
        user.setDisplayName(
                cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)
                )
        );
        // The group-membership DATA1 column from CONTACT_COLUMNS becomes the email, so the cursor
        // must be projected with CONTACT_COLUMNS or a superset.
        user.setEmail(
                cursor.getString(
                        cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.GroupMembership.DATA1
                        )
                )
        );
        // Every contact starts with disabled permission; nothing in the row sets it.
        user.setPermission(PermissionLevel.PERMISSION_DISABLED);
        return user;
    }

    /**
     * The cached attachment is dropped by the raw path, and the database row by the normalized
     * path. This mirrors the two lookups in getDownloadState.
     */
    public static void deleteDownloadState(String path) {

        SyncCache.getInstance().removeAttachment(path);
        SyncAppManager.getAppContext().getContentResolver().delete(
                DownloadContract.CONTENT_URI,
                "downloading_server_filename=?",
                new String[] { PathUtils.normalize(path) }
        );
    }

    /**
     * titolo is compared with structure_path without normalizing, so it must equal the stored
     * parent value exactly. A row matches on parent and title plus either its normalized key or
     * its link path. The removal broadcast is sent whether or not a row was deleted.
     */
    public static void deleteStructureEntry(String titolo, SyncItem element) {

        SyncAppManager.getAppContext().getContentResolver().delete(
                StructureContract.CONTENT_URI,
                "structure_path=? AND name=? AND (path_lowercase=? OR link_path=?)",
                new String[] {
                        titolo,
                        element.getTitle(),
                        PathUtils.normalize(element.getKey()),
                        element.getPath()
                }
        );
        StrucutreElementChangeReceiver.notifyElementRemoved(element.getKey());
    }

    /**
     * Queues removal of the structure rows whose normalized key starts with the normalized prefix,
     * including the row for the prefix itself.
     */
    public static void deleteByPathPrefixAsync(String path) {

        executor.execute(new DeleteByPathPrefixTask(path));
    }

    /**
     * The database row, the cache entry and the broadcast all use the normalized path, so all
     * three are keyed the same way.
     */
    public static void deleteFileRecord(String path) {

        final @NotNull
        String[] whereArgs = new String[] { PathUtils.normalize(path) };
        SyncAppManager.getAppContext().getContentResolver().delete(
                FileRecordsContract.CONTENT_URI,
                "server_filename=?",
                whereArgs
        );
        SyncCache.getInstance().removeRecord(PathUtils.normalize(path));
        // The removal is announced through the structure-element receiver, not the file-record
        // one.
        StrucutreElementChangeReceiver.notifyElementRemoved(whereArgs[0]);
    }

    public static void deleteUploadRecords(@Nullable String[] paths) {

        // Left null, the selection and its arguments make the delete remove every upload row;
        // getUploadRecords relies on this for delete-after-read.
        @Nullable String selection = null;
        @Nullable String[] selectionArgs = null;
        if (paths != null) {
            // One bound placeholder per path
            final @NotNull
            String[] placeholders = new String[paths.length];
            Arrays.fill(placeholders, "?");
            // For three paths the selection is file_path IN (?,?,?), with the paths bound in order
            // as arguments.
            selection = "file_path IN ("
                    + TextUtils.join(",", placeholders)
                    + ")";
            selectionArgs = paths;
        }
        SyncAppManager.getAppContext().getContentResolver().delete(
                UploadContract.CONTENT_URI,
                selection,
                selectionArgs
        );
    }

    /**
     * &Returns the download state of a file, if found&;
     * @param path The filepath
     * @return The download state found for the file, or null if none.
     */
    public static @Nullable FileEntry getDownloadState(String path) {

        // Lookup order: an empty path gives null, then the cache is checked, then the database. A
        // row read from the database is not put into the cache.
        FileEntry downloadState = null;
        if (TextUtils.isEmpty(path)) {
            return downloadState;
        }
        // The cache is checked with the raw path, while the query below uses the normalized one.
        @Nullable FileEntry options = SyncCache.getInstance().getAttachment(path);
        if (options != null) {
            return options;
        }
        // The FileEntry is built around the file record, so when no record exists, null is
        // returned even if a download row is stored.
        final @Nullable
        FileInfo record = getFileRecord(path);
        if (record != null) {
            Cursor cursor = null;
            try {
                cursor = SyncAppManager.getAppContext().getContentResolver().query(
                        DownloadContract.CONTENT_URI,
                        null,
                        "downloading_server_filename=?",
                        new String[] { PathUtils.normalize(path) },
                        null
                );
                // Only the first matching row is used.
                if (cursor != null && cursor.moveToFirst()) {
                    downloadState = createDownloadState(
                            cursor,
                            record
                    );
                }
            }
            finally {
                closeQuietly(cursor);
            }
        }
        return downloadState;
    }

    /**
     * Checks the cache by normalized path; on a miss it reads the database row and caches it.
     * Returns null for an empty or null path, or when no row matches.
     */
    public static FileInfo getFileRecord(@NotNull String path) {

        FileInfo fileInfo = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        fileInfo = SyncCache.getInstance().getRecord(PathUtils.normalize(path));
        if (fileInfo != null) {
            return fileInfo;
        }
        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FileRecordsContract.CONTENT_URI,
                    null,
                    "server_filename=?",
                    new String[] { PathUtils.normalize(path) },
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                fileInfo = readFileRecord(cursor);
                // Read-side cache fills pass null as the old path; upsertFileRecord is the only
                // method here that passes its caller's value.
                SyncCache.getInstance().putRecord(null, fileInfo);
            }
        }
        finally {
            closeQuietly(cursor);
        }
        return fileInfo;
    }

    /**
     * Queries the joined URI, which must expose both offline mark columns next to the file-record
     * columns. A record counts as offline when either mark is 1. Every record read is also put
     * into the cache.
     */
    public static ArrayList<FileInfo> getOfflineFileRecords() {

        final @NotNull
        ArrayList<FileInfo> fileRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            final @NotNull
            String[] projection =
                    new String[] {
                            "user_id",
                            "old_physical_filename",
                            "old_server_sha_digest",
                            "physical_filename",
                            "server_filename",
                            "sha_digest",
                            "server_size"
                    };
            final @NotNull
            String selection =
                    "child_offline_mark"
                            + "==? OR "
                            + "root_offline_mark"
                            + "==?";
            final @NotNull
            String[] selectionArgs =
                    new String[] {
                            String.valueOf(1),
                            String.valueOf(1)
                    };
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FileRecordsContract.JOINED_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // The moveToFirst check guards the do-while, so an empty result returns an empty list
            // instead of reading a row that does not exist.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo record = readFileRecord(cursor);
                    SyncCache.getInstance().putRecord(null, record);
                    fileRecords.add(record);
                } while (cursor.moveToNext());
            }
        }
        finally {
            closeQuietly(cursor);
        }
        return fileRecords;
    }

    /**
     * &Get the shared info for a particular item.&;
     * @param path The item to get the shared info for.
     * @return The shared info or {@code null} if none found.
     */
    public static @Nullable PermissionFormatter getShareInfo(@NotNull String path) {

        // Looks only in the database, not in SyncCache, and uses the first row whose normalized
        // key matches.
        final @NotNull
        String[] projection =
                new String[] {
                        "path",
                        "link_path",
                        "permission",
                        "owner_name",
                        "sharing"
                };
        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    StructureContract.CONTENT_URI,
                    projection,
                    "path_lowercase =?",
                    new String[] { PathUtils.normalize(path) },
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                // The two empty strings fill constructor slots that the structure table does not
                // store.
                return new PermissionFormatter(
                        cursor.getString(cursor.getColumnIndex("path")),
                        cursor.getString(cursor.getColumnIndex("link_path")),
                        "",
                        "",
                        cursor.getString(cursor.getColumnIndex("owner_name")),
                        SharingUtils.parse(
                                cursor.getString(cursor.getColumnIndex("sharing"))
                        ),
                        PermissionLevel.valueOf(
                                cursor.getString(
                                        cursor.getColumnIndex("permission")
                                )
                        )
                );
            }
        }
        finally {
            closeQuietly(cursor);
        }
        // Reached when the query returned no cursor or no matching row.
        return null;
    }

    /**
     * The counterpart of getOfflineFileRecords: here both marks must differ from 1. A row where
     * either mark is NULL matches neither query, because SQL comparisons with NULL are never true.
     */
    public static ArrayList<FileInfo> getNonOfflineFileRecords() {

        final @NotNull
        ArrayList<FileInfo> fileRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            final @NotNull
            String[] projection =
                    new String[] {
                            "user_id",
                            "old_physical_filename",
                            "old_server_sha_digest",
                            "physical_filename",
                            "server_filename",
                            "sha_digest",
                            "server_size"
                    };
            final @NotNull
            String selection =
                    "child_offline_mark"
                            + "!=? AND "
                            + "root_offline_mark"
                            + "!=?";
            final @NotNull
            String[] selectionArgs =
                    new String[] {
                            String.valueOf(1),
                            String.valueOf(1)
                    };
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FileRecordsContract.JOINED_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo record = readFileRecord(cursor);
                    SyncCache.getInstance().putRecord(null, record);
                    fileRecords.add(record);
                } while (cursor.moveToNext());
            }
        }
        finally {
            closeQuietly(cursor);
        }
        return fileRecords;
    }

    public static ArrayList<String> getUploadFilePaths() {

        final @NotNull
        ArrayList<String> filepaths = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    UploadContract.CONTENT_URI,
                    new String[] { "file_path" },
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Reads by position 0, which is file_path only because the projection lists
                    // that single column.
                    filepaths.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        finally {
            closeQuietly(cursor);
        }
        return filepaths;
    }

    /**
     * Reads every upload row. When deleteAfterRead is set, it then deletes all upload rows, not
     * just the ones matched.
     */
    public static ArrayList<UploadingFileRecord>
    getUploadRecords(boolean deleteAfterRead) {

        final @NotNull
        ArrayList<UploadingFileRecord> filepaths = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    UploadContract.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    filepaths.add(new UploadingFileRecord(
                            cursor.getString(cursor.getColumnIndex("server_path")),
                            cursor.getString(cursor.getColumnIndex("server_link_path")),
                            cursor.getString(cursor.getColumnIndex("file_path")),
                            cursor.getString(cursor.getColumnIndex("upload_salt"))
                    ));
                } while (cursor.moveToNext());
            }
        }
        finally {
            closeQuietly(cursor);
        }
        // The delete runs after the finally block, so the cursor is already closed when the rows
        // are removed.
        if (deleteAfterRead) {
            CursorUtils.deleteUploadRecords(null);
        }
        return filepaths;
    }

    /**
     * &Rebuilds the cache from the DB&;
     */
    public static void rebuildCache() {

        // Builds four fresh maps and hands them to the cache only at the end, so the cache keeps
        // its old contents until both queries finish.
        final @NotNull
        SyncCache cache = SyncCache.getInstance();
        final @NotNull
        ConcurrentHashMap<String, List<SyncItem>> itemsByKey = new ConcurrentHashMap<>();
        final @NotNull
        ArrayList<SyncItem> rootElems = new ArrayList<>();
        // The offline root's list is registered up front. Its final order is: items whose stored
        // parent is that path, in database order; then offline folders sorted by name; then
        // offline files sorted by name.
        itemsByKey.put(PathUtils.normalize(PathUtils.getOfflineRoot()), rootElems);
        final @NotNull
        ArrayList<SyncItem> dirElems = new ArrayList<>();
        final @NotNull
        ArrayList<SyncItem> fileElems = new ArrayList<>();
        final @NotNull
        ConcurrentHashMap<String, OfflineState> stateByKey = new ConcurrentHashMap<>();
        final @NotNull
        ConcurrentHashMap<String, PermissionFormatter> dataByKey =
                new ConcurrentHashMap<>();
        final @NotNull
        ConcurrentHashMap<String, FileInfo> recordsByKey = new ConcurrentHashMap<>();


        // Build account structure representation
        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    StructureContract.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
            String parentPath;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SyncItem elem = readStructureElement(cursor);
                    final @NotNull
                    String path = PathUtils.normalize(elem.getPath());
                    if (elem.isFolder()) {
                        final @NotNull
                        FolderItem folderElem = (FolderItem) elem;

                        PermissionLevel permission = PermissionLevel.valueOf(
                                cursor.getString(
                                        cursor.getColumnIndex("permission")
                                )
                        );
                        dataByKey.put(path, new PermissionFormatter(
                                folderElem.getKey(),
                                folderElem.getPath(),
                                "",
                                "",
                                cursor.getString(
                                        cursor.getColumnIndex("owner_name")
                                ),
                                folderElem.getStatus(),
                                permission
                        ));
                    }

                    // Each item is grouped under its normalized structure_path, the parent path
                    // written by buildInsertOperation.
                    parentPath = PathUtils.normalize(
                            cursor.getString(
                                    cursor.getColumnIndex("structure_path")
                            )
                    );
                    List<SyncItem> parentFolder;
                    // A parent's list is created when its first child is seen; a parent with no
                    // children gets no entry, apart from the offline root.
                    if ((parentFolder = itemsByKey.get(parentPath)) == null) {
                        itemsByKey.put(parentPath, parentFolder = new ArrayList<>());
                    }
                    parentFolder.add(elem);
                    OfflineState flags = elem.getFlags();
                    stateByKey.put(path, flags);
                    // Only items with the root mark are gathered for the offline root; items
                    // carrying only the pending (child) mark are not.
                    if (flags.isOffline()) {
                        if (elem.isFolder()) {
                            dirElems.add(elem);
                        }
                        else {
                            fileElems.add(elem);
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
            closeQuietly(cursor);
        }

        // Folders are sorted and added before files, and both come after any items already filed
        // there directly.
        FileListUtils.sortByName(dirElems);
        rootElems.addAll(dirElems);
        FileListUtils.sortByName(fileElems);
        rootElems.addAll(fileElems);

        // Build file metadata table
        try {
            // Reuses the cursor variable; the structure cursor was already closed in the previous
            // finally.
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FileRecordsContract.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo record = readFileRecord(cursor);
                    // Keyed by getServerHash as read, which is already normalized because the
                    // upserts store server_filename in normalized form.
                    recordsByKey.put(record.getServerHash(), record);
                } while (cursor.moveToNext());
            }
        }
        finally {
            closeQuietly(cursor);
        }

        // Reached only if both queries succeed; an exception from either leaves the cache's
        // previous maps in place.
        cache.setItemsByKey(itemsByKey);
        cache.setStateByKey(stateByKey);
        cache.setDataByKey(dataByKey);
        cache.setRecordsByKey(recordsByKey);
    }

    public static void closeQuietly(@Nullable Cursor cursor) {

        // Skips null, so callers can close in finally even when the query returned null or threw
        // before assignment.
        if (cursor != null) cursor.close();
    }

    /**
     * &Asynchronously renames the stored server filenames from oldPrefix to newPrefix&;
     * @param oldPrefix The old path prefix.
     * @param newPrefix The new path prefix.
     */
    public static void renameFilesAsync(
            @NotNull String oldPrefix,
            @NotNull String newPrefix) {

        // Only server_filename values in the file-record table are rewritten; structure rows and
        // SyncCache are left as they are.
        executor.execute(new RenameFilesTask(oldPrefix, newPrefix));
    }
}
