/*
 * Notifies local receivers that the structure cache changed, either for one path or as a batch
 * with no data. Single updates carry a path, a link path and a progress flag. The flag decides
 * whether the receiver's progress hook or its update hook runs. Receivers implement all three
 * abstract hooks and see every event, since there is no path filter.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class StructureCacheUpdatedBroadcastReceiver extends BaseBroadcastReceiver {
    private static final String ACTION_BATCH = "net.evvotec.sync.action_structure_cache_batch";
    private static final String ACTION_STRUCTURE_CACHE_UPDATED = "net.evvotec.sync.action_structure_cache_updated";
    private static final String EXTRA_PATH = "extra_path";

    /**
     * When isProgress is true, the receiver only gets linkPath, and path is sent but not used.
     */
    public static void sendUpdated(String path, String linkPath, boolean isProgress) {
        Intent intent = new Intent(ACTION_STRUCTURE_CACHE_UPDATED);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra("extra_link_path", linkPath);
        intent.putExtra("extra_is_progress", isProgress);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void sendBatch() {
        // The batch intent carries no extras.
        BaseBroadcastReceiver.sendLocalBroadcast(new Intent(ACTION_BATCH));
    }

    public final void register(Context context) {
        registerActions(context, ACTION_STRUCTURE_CACHE_UPDATED, ACTION_BATCH);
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
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        // The constant is the receiver of equals, so a null action falls through without a
        // NullPointerException.
        if (ACTION_STRUCTURE_CACHE_UPDATED.equals(action)) {
            String path = intent.getStringExtra(EXTRA_PATH);
            String linkPath = intent.getStringExtra("extra_link_path");
            // A missing progress flag reads as false, so such an intent is reported as a finished
            // update.
            if (intent.getBooleanExtra("extra_is_progress", false)) {
                onStructureProgress(linkPath);
                return;
            } else {
                onStructureUpdated(path, linkPath);
                return;
            }
        }
        if (ACTION_BATCH.equals(action)) {
            // Intents whose action matches neither constant are ignored.
            onBatchUpdated();
        }
    }

    protected abstract void onBatchUpdated();

    protected abstract void onStructureProgress(String linkPath);

    protected abstract void onStructureUpdated(String path, String linkPath);
}
