/*
 * Refreshes the main activity's presenter on every broadcast it receives, without looking at the
 * intent's action or extras.
 */
package net.evvotec.sync.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainBroadcastReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.getPresenter(activity).refresh();
    }
}
