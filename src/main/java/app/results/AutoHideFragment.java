/*
 * Controls action bar visibility for a fragment: scheduleAutoHide starts a Timer that hides the
 * bar after 3000 ms through HideBarTask and HideBarRunnable, and toggleBar flips the bar by hand.
 * A timer is scheduled only while timerEnabled, autoHideEnabled and not userToggled all hold.
 * timerEnabled starts false, so nothing hides until setTimerEnabled(true) is called. userToggled
 * is only ever set to true, so after one manual toggle no new hide timer is scheduled. onPause
 * cancels the pending timer and onResume schedules a fresh one.
 */
package app.results;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Timer;

public class AutoHideFragment extends Fragment {
    private boolean autoHideEnabled;
    /**
     * Holds the last value passed to setBarVisible so toggleBar can invert it; starts as shown.
     */
    private boolean barVisible = true;
    private Timer hideTimer;
    private boolean hiddenByUser;
    private boolean timerEnabled = false;
    private boolean toggleEnabled;
    private boolean userToggled = false;

    public AutoHideFragment() {
        // Both flags start enabled; configure can change them later.
        boolean enabled = true;
        this.autoHideEnabled = true;
        this.toggleEnabled = enabled;
    }

    static boolean isHiddenByUser(AutoHideFragment fragment) {
        return fragment.hiddenByUser;
    }

    static boolean isUserToggled(AutoHideFragment fragment) {
        return fragment.userToggled;
    }

    public final boolean hasAutoHide() {
        // True when either flag is set, so a fragment with only toggling enabled still counts.
        return this.toggleEnabled || this.autoHideEnabled;
    }

    public final boolean isToggleEnabled() {
        return this.toggleEnabled;
    }

    /**
     * With auto-hide off only the flag is stored. With it on, false shows the bar at once and true
     * starts a hide countdown. HideBarRunnable hides only while this flag is true.
     */
    public final void setHiddenByUser(boolean hideByTap) {
        this.hiddenByUser = hideByTap;
        if (this.autoHideEnabled) {
            if (!hideByTap) {
                setBarVisible(true);
            } else {
                scheduleAutoHide();
            }
        }
    }

    public void onToggleRequested() {
        toggleBar();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        // Cancelling discards the scheduled hide so it cannot fire while paused; the field keeps
        // the cancelled Timer, and a second cancel has no effect.
        Timer timerVar = this.hideTimer;
        if (timerVar != null) {
            timerVar.cancel();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        scheduleAutoHide();
    }

    protected final void scheduleAutoHide() {
        // A cancelled Timer cannot take new tasks, so each call cancels the old one and builds a
        // new Timer. At most one hide is pending, and each call restarts the full 3000 ms wait.
        Timer timerVar = this.hideTimer;
        if (timerVar != null) {
            timerVar.cancel();
        }
        if (this.timerEnabled && this.autoHideEnabled && !this.userToggled) {
            Timer timerVar2 = new Timer();
            this.hideTimer = timerVar2;
            timerVar2.schedule(new HideBarTask(this), 3000);
        }
    }

    protected final void setBarVisible(boolean value) {
        this.barVisible = value;
        // getActivity returns null once the fragment is detached.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (this.barVisible) {
            androidx.core.util.ActionBarUtils.setVisible(appCompatActivity, true);
        } else {
            androidx.core.util.ActionBarUtils.setVisible(appCompatActivity, false);
        }
    }

    public final void configure(boolean autoHide, boolean toggle) {
        this.autoHideEnabled = autoHide;
        this.toggleEnabled = toggle;
        // Turning auto-hide off cancels the pending hide; turning it on does not schedule one.
        if (!autoHide) {
            Timer timer = this.hideTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    protected final void setTimerEnabled(boolean value) {
        // Ignored while auto-hide is off, so timerEnabled keeps its previous value.
        if (this.autoHideEnabled) {
            this.timerEnabled = value;
            scheduleAutoHide();
        }
    }

    protected final void toggleBar() {
        // Does nothing unless toggling is enabled. Setting userToggled and cancelling the timer
        // keep the user's choice from being overridden by a later auto-hide.
        if (this.toggleEnabled) {
            setBarVisible(!this.barVisible);
            this.userToggled = true;
            Timer timerVar = this.hideTimer;
            if (timerVar != null) {
                timerVar.cancel();
            }
        }
    }
}
