/*
 * Posts and receives download progress and completion events as local broadcasts keyed by a file
 * path. Senders use the static sendProgress and sendFinish methods. A subclass registers with
 * register, decides through matchesPath which paths concern it, and overrides the progress or
 * finish hooks, which do nothing by default.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import results.TaskResult;

public abstract class DownloadBroadcastReceiver extends BaseBroadcastReceiver {
    private static final String ACTION_DOWNLOAD_FINISH = "net.evvotec.sync.action_download_finish";
    private static final String ACTION_DOWNLOAD_PROGRESS = "net.evvotec.sync.action_download_progress";
    private static final String EXTRA_PAUSED = "extra_paused";
    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_PROGRESS = "extra_progress";
    private static final String EXTRA_TOTAL_SIZE = "extra_total_size";

    /**
     * progress is sent as an int and totalSize as a long, and onReceive reads them back with the
     * same types.
     */
    public static void sendProgress(String path, int progress, long totalSize) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_PROGRESS, progress);
        intent.putExtra(EXTRA_TOTAL_SIZE, totalSize);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendFinish(String path, TaskResult taskResult, boolean paused) {
        Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
        intent.putExtra(EXTRA_PATH, path);
        // The key is the same literal that onReceive reads with getSerializableExtra.
        intent.putExtra("extra_response", taskResult);
        intent.putExtra(EXTRA_PAUSED, paused);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public final void register(Context context) {
        registerActions(context, ACTION_DOWNLOAD_FINISH, ACTION_DOWNLOAD_PROGRESS);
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

    /**
     * Receives the path extra, which is null if the sender did not set one.
     */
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
        // Both actions are filtered by path, so a subclass never sees events for other files.
        if (matchesPath(path)) {
            if (action.equals(ACTION_DOWNLOAD_FINISH)) {
                // A missing paused flag is read as false.
                onDownloadFinished((TaskResult) intent.getSerializableExtra("extra_response"), intent.getBooleanExtra(EXTRA_PAUSED, false));
            } else if (action.equals(ACTION_DOWNLOAD_PROGRESS)) {
                // Missing progress or size values are read as 0.
                onDownloadProgress(path, intent.getIntExtra(EXTRA_PROGRESS, 0), intent.getLongExtra(EXTRA_TOTAL_SIZE, 0L));
            }
        }
    }

    protected void onDownloadFinished(TaskResult taskResult, boolean paused) {
    }

    protected void onDownloadProgress(String path, int progress, long totalSize) {
    }
}
