/*
 * Task success listener that reapplies the main activity's first-run setting, then refreshes the
 * upload settings fragment if one is attached under tag k0.
 */
package net.evvotec.sync.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import app.feed.UploadSettingsFragment;

final class MainRefreshSuccessListener implements OnSuccessListener {
    final MainActivity activity;

    MainRefreshSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        MainActivity.applyFirstRunSetting(activity);
        // findFragmentByTag yields null when no fragment has this tag, so the refresh is skipped.
        UploadSettingsFragment fragment = (UploadSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("k0");
        if (fragment != null) {
            fragment.refresh();
        }
    }
}
