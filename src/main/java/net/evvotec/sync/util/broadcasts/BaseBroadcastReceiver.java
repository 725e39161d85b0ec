/*
 * Base for the app's in-process broadcast receivers, built on LocalBroadcastManager. Subclasses
 * use sendLocalBroadcast to post intents through the application context held by SyncAppManager.
 * They call registerActions to subscribe this receiver to a set of action strings.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.evvotec.sync.SyncAppManager;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    protected static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager broadcastManager;
        // With no application context available, the broadcast is silently dropped.
        Context context = SyncAppManager.getAppContext();
        if (context != null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        } else {
            broadcastManager = null;
        }
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
    }

    protected final void registerActions(Context context, String... actions) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Every given action goes into a single filter, so one registration covers all of them. An
        // empty list registers a filter that matches nothing.
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        broadcastManager.registerReceiver(this, intentFilter);
    }
}
