/*
 * Sends upload status to local receivers, with every event on one action and a message code
 * telling the events apart. The codes are 0 for progress, 1 for a server response, 2 for stalled,
 * 3 for paused and 4 for completed. onReceive dispatches each code to an abstract hook. There is
 * no path filter, so every registered receiver gets every upload event.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class FileUploadReceiver extends BaseBroadcastReceiver {
    private static final String ACTION_UPDATE = "net.evvotec.sync.action.file_upload.update";
    private static final String EXTRA_MESSAGE = "extra_message";
    private static final String EXTRA_RESPONSE = "extra_response";
    private static final String EXTRA_TOTAL = "extra_total";
    private static final String EXTRA_UPLOADED = "extra_uploaded";
    private static final String EXTRA_UPLOAD_PATH = "extra_upload_path";

    public static void sendUploadPaused() {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(EXTRA_MESSAGE, 3);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendUploadCompleted() {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(EXTRA_MESSAGE, 4);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendUploadStalled() {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(EXTRA_MESSAGE, 2);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    /**
     * Uses code 1 without a response value, so onReceive reports it as onUploadResponse(-1).
     */
    public static void sendUploadNoResponse() {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(EXTRA_MESSAGE, 1);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendUploadResponse(int response) {
        Intent intent = new Intent(ACTION_UPDATE);
        // Shares code 1 with sendUploadNoResponse. The receiver tells them apart only by the
        // response value.
        intent.putExtra(EXTRA_MESSAGE, 1);
        intent.putExtra(EXTRA_RESPONSE, response);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendUploadProgress(int total, int uploaded, String uploadPath) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(EXTRA_MESSAGE, 0);
        // total and uploaded are ints, so values above Integer.MAX_VALUE cannot be sent here.
        intent.putExtra(EXTRA_TOTAL, total);
        intent.putExtra(EXTRA_UPLOADED, uploaded);
        intent.putExtra(EXTRA_UPLOAD_PATH, uploadPath);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public final void register(Context context) {
        registerActions(context, ACTION_UPDATE);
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

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // TextUtils.equals tolerates a null action, and such intents are ignored.
        if (intent != null && TextUtils.equals(intent.getAction(), ACTION_UPDATE)) {
            // A missing message code reads as -1 and matches no branch, so the intent is ignored.
            int message = intent.getIntExtra(EXTRA_MESSAGE, -1);
            if (message == 0) {
                // Missing counts read as 0, and a missing path reads as null.
                onUploadProgress(intent.getIntExtra(EXTRA_TOTAL, 0), intent.getIntExtra(EXTRA_UPLOADED, 0), intent.getStringExtra(EXTRA_UPLOAD_PATH));
                return;
            }
            if (message == 2) {
                onUploadStalled();
                return;
            }
            if (message == 1) {
                // A missing response value reads as -1.
                onUploadResponse(intent.getIntExtra(EXTRA_RESPONSE, -1));
                return;
            }
            if (message == 4) {
                onUploadCompleted();
            } else if (message == 3) {
                onUploadPaused();
            }
        }
    }

    protected abstract void onUploadCompleted();

    protected abstract void onUploadPaused();

    protected abstract void onUploadProgress(int total, int uploaded, String uploadPath);

    protected abstract void onUploadResponse(int response);

    protected abstract void onUploadStalled();
}
