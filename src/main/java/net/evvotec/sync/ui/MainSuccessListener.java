/*
 * Task success listener that only reapplies the main activity's first-run setting and ignores the
 * result object.
 */
package net.evvotec.sync.ui;

import com.google.android.gms.tasks.OnSuccessListener;

final class MainSuccessListener implements OnSuccessListener {
    final MainActivity activity;

    MainSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        MainActivity.applyFirstRunSetting(activity);
    }
}
