package androidx.core.util;

import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Action bar and window helpers shared by the app's screens.
 */
public final class ActionBarUtils {

    private ActionBarUtils() {
    }

    /**
     * Prepares the support action bar of a screen whose layout has been set; a null title keeps
     * the one the action bar already shows.
     */
    public static void init(AppCompatActivity activity, String title) {
        // Null until a layout with an action bar or toolbar is set, so call this after the layout
        // is in place.
        final ActionBar actionBar = activity.getSupportActionBar();
        // A screen without a support action bar is left untouched; every helper here does the
        // same.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public static void setTitle(AppCompatActivity activity, String title) {
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static void setVisible(AppCompatActivity activity, boolean visible) {
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /** Hides the status bar while content such as an image is shown full screen. */
    public static void setFullScreen(AppCompatActivity activity, boolean fullScreen) {
        // The flag stays on the window until it is cleared, so pass false when leaving full screen
        // to bring the status bar back.
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
