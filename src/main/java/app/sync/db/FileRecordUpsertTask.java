/*
 * Upserts a list of file records on the executor thread. Each record is first tried as an update
 * of the row whose server_filename equals its normalized getServerHash(). Records with no matching
 * row are collected and inserted together with one bulkInsert. Updated records are reported in a
 * single batch broadcast, with names and records in matching order. Inserted records get no
 * broadcast here, and SyncCache is not touched.
 */
package app.sync.db;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import paths.PathUtils;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;
import storage.model.FileInfo;

final class FileRecordUpsertTask implements Runnable {

    final List<FileInfo> records;

    FileRecordUpsertTask(ArrayList<FileInfo> records) {

        this.records = records;
    }

    @Override
    public final void run() {

        final @NotNull
        ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();
        final @NotNull
        ArrayList<FileInfo> fileRecords = new ArrayList<>();
        final @NotNull
        ArrayList<String> fileRecordsNames = new ArrayList<>();
        final @NotNull
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        // The updates run one by one outside any batch, so a failure partway leaves the earlier
        // updates applied. Two records with the same normalized hash and no stored row are both
        // queued for insert, because the update check sees only stored rows.
        for(FileInfo record : records) {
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
            int updated = contentResolver.update(
                    FileRecordsContract.CONTENT_URI,
                    values,
                    "server_filename=?",
                    whereArgs
            );
            // Identity columns are added only to rows that will be inserted, so updates leave
            // user_id and server_filename as stored.
            if (updated == 0) {
                values.put("user_id", record.getId());
                values.put("server_filename", serverFilename);
                valuesList.add(values);
            } else {
                fileRecords.add(record);
                fileRecordsNames.add(serverFilename);
            }
        }
        ContentValues[] contentValues = valuesList.toArray(new ContentValues[valuesList.size()]);
        // Runs even when every record was updated, in which case the array is empty.
        contentResolver.bulkInsert(FileRecordsContract.CONTENT_URI, contentValues);
        FileRecordChangeReceiver.sendUpdateBatch(fileRecordsNames, fileRecords);
    }
}
