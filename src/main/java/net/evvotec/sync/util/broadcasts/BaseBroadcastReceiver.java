package net.evvotec.sync.util.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import n0.d_2;

import net.evvotec.sync.SyncAppManager;

/**
 * Base for receivers that are registered, and whose events are sent, through d_2.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    protected static void sendLocalBroadcast(Intent intent) {
        d_2 broadcastManager;
        Context context = SyncAppManager.getAppContext();
        // Without an app context the broadcast is dropped without notice.
        if (context != null) {
            broadcastManager = d_2.b(context);
        } else {
            broadcastManager = null;
        }
        if (broadcastManager != null) {
            broadcastManager.d(intent);
        }
    }

    protected final void registerActions(Context context, String... actions) {
        d_2 broadcastManager = d_2.b(context);
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        broadcastManager.c(this, intentFilter);
    }
}
