/*
 * Runs on a background thread to remove cached uploads for file records from the sync database.
 * With clearMarks set, it first takes the offline records, clears the sync cache states, zeroes
 * both offline marks on every element row and turns syncing on; otherwise it takes the non-offline
 * records. It then walks those records, skipping hashes in skipList, and removes the cached upload
 * of each record whose local file exists, stopping early once a nonzero totalSize target is
 * reached.
 */
package app.files;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import results.FileInfoResult;

import app.sync.db.ElementsColumns;
import app.sync.db.SyncDatabaseHelper;

import file.listing.FileListUtils;

import net.evvotec.sync.SyncAppManager;

import storage.model.FileInfo;

import sync.cache.SyncCache;

public class OfflineFilesTask extends AsyncTask<Void, Void, Object> {
    /**
     * Records whose server hash equals one of these hashes, ignoring case, are left untouched; a
     * null list skips nothing.
     */
    public final List<FileInfoResult> skipList;
    /**
     * Byte target; zero means every chosen record is processed with no early stop.
     */
    public final long totalSize;
    public final boolean clearMarks;
    /**
     * Sum of the sizes of the existing local files found in the size-limited branch; it lowers the
     * starting toProcess value.
     */
    private long processedBytes;

    public OfflineFilesTask(boolean clearMark) {
        skipList = null;
        this.clearMarks = clearMark;
        totalSize = 0;
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        List<FileInfo> fileRecords;

        if (clearMarks) {
            fileRecords = SyncDatabaseHelper.getOfflineFileRecords();
            SyncCache.getInstance().clearStates();
            ContentValues values = new ContentValues();
            values.put("root_offline_mark", 0);
            values.put("child_offline_mark", 0);
            // With no selection or arguments, the update applies to every row behind the elements
            // content URI.
            SyncAppManager.getAppContext().getContentResolver().update(ElementsColumns.CONTENT_URI, values, null, null);
            SyncAppManager.getInstance().setSyncing(true);
        } else if (totalSize == 0) {
            fileRecords = SyncDatabaseHelper.getNonOfflineFileRecords();
        } else {

            // getNonOfflineFileRecords is nodes from database
            fileRecords = new ArrayList<>();
            // retrieve all non-offline items
            ArrayList<FileInfo> dbFiles = SyncDatabaseHelper.getNonOfflineFileRecords();
            // determine if nodes path are locally existing
            for (FileInfo record : dbFiles) {
                File test = new File(record.getLocalPath() == null ? "" : record.getLocalPath());
                // Only records with a file on disk are kept and counted.
                if (test.exists()) {
                    this.processedBytes += test.length();
                    fileRecords.add(record);
                }
            }

            // The sort sets which files the loop below reaches first when it stops early.
            FileListUtils.sortByModifiedDate(fileRecords);
        }

        // Example: totalSize 100 with 150 bytes on disk gives -50; records of 30 and then 40 bytes
        // bring it to -20 and then 20, so the loop stops after the second.
        long toProcess = totalSize - processedBytes;

        // if we call this with 0 bytes to process, we intend to process all
        if (toProcess < 0 || totalSize == 0) {
            for (FileInfo record : fileRecords) {

                if (skipList != null) {
                    boolean shouldSkip = false;

                    for (FileInfoResult fileItem : skipList) {
                        if (fileItem.getHash().equalsIgnoreCase(record.getServerHash())) {
                            shouldSkip = true;
                            break;
                        }
                    }

                    if (shouldSkip) {
                        continue;
                    }
                }

                // count the size of each existing local file before removing its cached upload
                File test = new File(record.getLocalPath() == null ? "" : record.getLocalPath());
                if (test.exists()) {
                    toProcess += test.length();
                    test.length();

                    FileUtils.removeCachedUpload(record.getServerHash());

                    // stop once enough bytes have been processed
                    if (totalSize != 0 && toProcess >= 0) {
                        break;
                    }
                }
            }
        }

        return null;
    }
}
