/*
 * Timer task that runs on the Timer's own thread and posts the hide to the UI thread, where views
 * must be changed. It does nothing when the fragment has no activity or the user has already
 * toggled the bar.
 */
package app.results;

import android.app.Activity;

import java.util.TimerTask;

final class HideBarTask extends TimerTask {
    final AutoHideFragment owner;

    HideBarTask(AutoHideFragment autoHideFragment) {
        this.owner = autoHideFragment;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        AutoHideFragment autoHideFragment = this.owner;
        Activity activity = autoHideFragment.getActivity();
        if (activity != null && !AutoHideFragment.isUserToggled(autoHideFragment)) {
            activity.runOnUiThread(new HideBarRunnable(this));
        }
    }
}
