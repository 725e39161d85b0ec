/*
 * A static facade over the sync tables that keeps no state of its own. Almost every method
 * forwards to the matching CursorUtils method; upsertFileRecords runs a FileRecordUpsertTask
 * itself instead. The methods ending in Async go to CursorUtils' async variants, and
 * replaceStructure does too, so whether the work has finished when a call returns depends on
 * CursorUtils.
 */
package app.sync.db;

import android.database.Cursor;

import java.util.ArrayList;

import app.sync.model.SyncItem;
import storage.model.FileEntry;
import storage.model.FileInfo;
import storage.model.SharedUser;
import storage.model.UploadingFileRecord;

/**
 * Entry point of the app to its sync tables; the work is done by {@link CursorUtils} and the
 * tasks beside it.
 */
public final class SyncDatabaseHelper {

    /**
     * This is the same array object as CursorUtils.CONTACT_COLUMNS, not a copy, so a change to an
     * element of either array shows in both.
     */
    public static final String[] CONTACT_COLUMNS = CursorUtils.CONTACT_COLUMNS;

    /**
     * Columns of a file record, in the order readFileRecord reads them.
     */
    public static final String[] COLUMNS = new String[] {
            "user_id",
            "old_physical_filename",
            "old_server_sha_digest",
            "physical_filename",
            "server_filename",
            "sha_digest",
            "server_size"
    };

    /**
     * Every member is static; the private constructor keeps the helper from being instantiated.
     */
    private SyncDatabaseHelper() {
    }

    // Structure

    public static SyncItem readStructureElement(Cursor cursor) {
        return CursorUtils.readStructureElement(cursor);
    }

    /**
     * Its name lacks Async, but it hands the work to CursorUtils.replaceStructureAsync, the same
     * asynchronous path that the Async-named methods use.
     */
    public static void replaceStructure(String structurePath, ArrayList<SyncItem> elements) {
        CursorUtils.replaceStructureAsync(structurePath, elements);
    }

    public static void saveStructureElementAsync(SyncItem element) {
        CursorUtils.replaceStructureElementAsync(element);
    }

    public static void updateOfflineMarkAsync(SyncItem element) {
        CursorUtils.updateOfflineMarkAsync(element);
    }

    public static void deleteStructureEntry(String structurePath, SyncItem element) {
        CursorUtils.deleteStructureEntry(structurePath, element);
    }

    public static void deleteByPathPrefixAsync(String path) {
        CursorUtils.deleteByPathPrefixAsync(path);
    }

    public static void rebuildCache() {
        CursorUtils.rebuildCache();
    }

    // File records

    public static FileInfo readFileRecord(Cursor cursor) {
        return CursorUtils.readFileRecord(cursor);
    }

    public static FileInfo getFileRecord(String path) {
        return CursorUtils.getFileRecord(path);
    }

    public static ArrayList<FileInfo> getOfflineFileRecords() {
        return CursorUtils.getOfflineFileRecords();
    }

    public static ArrayList<FileInfo> getNonOfflineFileRecords() {
        return CursorUtils.getNonOfflineFileRecords();
    }

    public static void upsertFileRecord(String oldPath, FileInfo record) {
        CursorUtils.upsertFileRecord(oldPath, record);
    }

    /**
     * Writes the records on the calling thread.
     */
    public static void upsertFileRecords(ArrayList<FileInfo> records) {
        // Unlike upsertFileRecord, the batch bypasses CursorUtils and goes through a new
        // FileRecordUpsertTask. Because run() is called directly, any exception it throws reaches
        // this caller.
        new FileRecordUpsertTask(records).run();
    }

    public static void deleteFileRecord(String path) {
        CursorUtils.deleteFileRecord(path);
    }

    public static void renameFilesAsync(String oldPrefix, String newPrefix) {
        CursorUtils.renameFilesAsync(oldPrefix, newPrefix);
    }

    // Download states

    public static FileEntry getDownloadState(String path) {
        return CursorUtils.getDownloadState(path);
    }

    public static void deleteDownloadState(String path) {
        CursorUtils.deleteDownloadState(path);
    }

    // Upload records

    public static void insertUploadRecord(UploadingFileRecord record) {
        CursorUtils.saveUploadRecord(record);
    }

    public static ArrayList<UploadingFileRecord> getUploadRecords(boolean deleteAfterRead) {
        return CursorUtils.getUploadRecords(deleteAfterRead);
    }

    public static ArrayList<String> getUploadFilePaths() {
        return CursorUtils.getUploadFilePaths();
    }

    /**
     * A null array deletes every upload record.
     */
    public static void deleteUploadRecords(String[] paths) {
        CursorUtils.deleteUploadRecords(paths);
    }

    /**
     * A null path deletes every upload record.
     */
    public static void deleteUploadRecords(String path) {
        // A null path is passed on as null rather than wrapped, so it reaches the
        // delete-everything case of the array overload instead of becoming a one-element array
        // that holds null.
        CursorUtils.deleteUploadRecords(path == null ? null : new String[] { path });
    }

    // Contacts

    public static SharedUser readContact(Cursor cursor) {
        return CursorUtils.readContact(cursor);
    }

    public static void closeQuietly(Cursor cursor) {
        CursorUtils.closeQuietly(cursor);
    }
}
