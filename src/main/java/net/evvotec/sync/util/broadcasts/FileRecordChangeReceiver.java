/*
 * Posts and receives changes to stored file records as local broadcasts. Single-record actions
 * carry a path and one FileInfo. The batch action carries parallel arrays of paths and records. A
 * subclass registers for all four actions and filters single-path events with matchesPath. The
 * update and batch-update hooks are the only callbacks, and both do nothing by default.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import storage.model.FileInfo;

public abstract class FileRecordChangeReceiver extends BaseBroadcastReceiver {
    private static final String ACTION_DELETE = "net.evvotec.sync.action.file_record.delete";
    private static final String ACTION_INSERT = "net.evvotec.sync.action.file_record.insert";
    private static final String ACTION_UPDATE = "net.evvotec.sync.action.file_record.update";
    private static final String ACTION_UPDATE_BATCH = "net.evvotec.sync.action.file_record.update_batch";
    private static final String EXTRA_FILE_RECORD = "extra_file_record";
    private static final String EXTRA_FILE_RECORDS = "extra_file_records";
    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_PATHS = "extra_paths";

    public static void sendInsert(String path, FileInfo fileInfo) {
        Intent intent = new Intent(ACTION_INSERT);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_FILE_RECORD, fileInfo);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendUpdate(String path, FileInfo fileInfo) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_FILE_RECORD, fileInfo);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    /**
     * Both lists are copied into arrays, so they must hold only String and FileInfo elements.
     * Otherwise toArray throws ArrayStoreException. A Java array is Serializable, so the FileInfo
     * array travels as a single extra.
     */
    public static void sendUpdateBatch(ArrayList paths, ArrayList records) {
        Intent intent = new Intent(ACTION_UPDATE_BATCH);
        intent.putExtra(EXTRA_PATHS, (String[]) paths.toArray(new String[paths.size()]));
        intent.putExtra(EXTRA_FILE_RECORDS, (Serializable) records.toArray(new FileInfo[records.size()]));
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public final void register(Context context) {
        // The order of the actions here has no effect on delivery.
        registerActions(context, ACTION_UPDATE, ACTION_DELETE, ACTION_INSERT, ACTION_UPDATE_BATCH);
    }

    public final void unregister(Context context) {
        LocalBroadcastManager broadcastManager;
        // A null context makes this a no-op.
        if (context != null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        } else {
            broadcastManager = null;
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(this);
        }
    }

    protected abstract boolean matchesPath(String path);

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action == null) {
            return;
        }
        String path = intent.getStringExtra(EXTRA_PATH);
        // Only batch intents set this extra. For single-record actions it is null.
        String[] paths = intent.getStringArrayExtra(EXTRA_PATHS);
        // Batch updates skip the single-path filter
        if (paths != null || matchesPath(path)) {
            // A delete that passes the filter leads to no callback.
            if (!action.equals(ACTION_DELETE)) {
                if (action.equals(ACTION_UPDATE)) {
                    // Returning here keeps the later action checks from running for updates.
                    onRecordUpdated(path, (FileInfo) intent.getSerializableExtra(EXTRA_FILE_RECORD));
                    return;
                }
                if (action.equals(ACTION_INSERT)) {
                    // Insert events are read but not dispatched
                    FileInfo insertedRecord = (FileInfo) intent.getSerializableExtra(EXTRA_FILE_RECORD);
                } else if (action.equals(ACTION_UPDATE_BATCH)) {
                    // The paths and records arrays come from the same sender call, so index i in
                    // one matches index i in the other.
                    onRecordsUpdated(paths, (FileInfo[]) intent.getSerializableExtra(EXTRA_FILE_RECORDS));
                }
            }
        }
    }

    protected void onRecordUpdated(String path, FileInfo fileInfo) {
    }

    protected void onRecordsUpdated(String[] paths, FileInfo[] fileInfos) {
    }
}
