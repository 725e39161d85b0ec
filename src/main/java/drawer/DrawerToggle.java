package drawer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import app.arrow.DrawerArrowDrawable;

/**
 * Ties the action bar's home button to the navigation drawer, which is either a DrawerLayout
 * drawer (phones) or the left pane of a SlidingPaneLayout (tablets). The home icon is an arrow
 * drawable that turns from the drawer icon into a back arrow as the drawer opens. While locked the
 * drawer cannot be opened from the home button, which then shows the back arrow and is left to the
 * activity.
 */
public class DrawerToggle implements DrawerLayout.DrawerListener, SlidingPaneLayout.PanelSlideListener {
    /**
     * Duration in milliseconds of the home icon's change on lock or unlock.
     */
    private static final long LOCK_ANIMATION_DURATION = 250L;

    private final AppCompatActivity activity;
    /**
     * The public constructors set only one of the layouts; the other is null.
     */
    private final DrawerLayout drawerLayout;
    private final SlidingPaneLayout slidingPane;
    private final DrawerArrowDrawable arrow;
    private boolean locked;
    private ValueAnimator lockAnimator;
    /**
     * 0 is the drawer icon and 1 the back arrow. It is kept so an animation starts where the icon
     * currently is.
     */
    private float arrowProgress;

    public DrawerToggle(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this(activity, drawerLayout, null);
    }

    public DrawerToggle(AppCompatActivity activity, SlidingPaneLayout slidingPane) {
        this(activity, null, slidingPane);
    }

    private DrawerToggle(AppCompatActivity activity, DrawerLayout drawerLayout, SlidingPaneLayout slidingPane) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.slidingPane = slidingPane;
        this.arrow = new DrawerArrowDrawable(activity);
    }

    /**
     * Puts the home icon in line with the drawer: the arrow at its open or closed end, or the back
     * arrow while locked.
     */
    public void syncState() {
        // Locked always shows the back arrow, even with the drawer closed.
        setArrowProgress(locked || isDrawerOpen() ? 1.0f : 0.0f);
        ActionBar actionBar = activity.getSupportActionBar();
        // Without an action bar, only the arrow's progress is updated.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(arrow);
        }
    }

    /**
     * Called after a configuration change; the home icon is set up again for the new
     * configuration.
     */
    public void onConfigurationChanged() {
        syncState();
    }

    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        }
        // False when neither layout is set.
        return slidingPane != null && slidingPane.isOpen();
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (slidingPane != null) {
            slidingPane.openPane();
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (slidingPane != null) {
            slidingPane.closePane();
        }
    }

    public void setLocked(boolean locked) {
        setLockedAnimated(false, locked);
    }

    /**
     * Locks or unlocks the drawer toggle; with animated set the home icon turns into its new shape
     * instead of jumping there.
     */
    public void setLockedAnimated(boolean animated, boolean locked) {
        this.locked = locked;
        // Unlocking goes back to the drawer icon only if the drawer is closed.
        float target = locked || isDrawerOpen() ? 1.0f : 0.0f;
        // A running animation is cancelled first so that two animations never set the arrow at
        // once.
        if (lockAnimator != null) {
            lockAnimator.cancel();
            lockAnimator = null;
        }
        if (animated) {
            lockAnimator = ValueAnimator.ofFloat(arrowProgress, target);
            lockAnimator.setDuration(LOCK_ANIMATION_DURATION);
            lockAnimator.addUpdateListener(animation -> setArrowProgress((Float) animation.getAnimatedValue()));
            lockAnimator.start();
        } else {
            setArrowProgress(target);
        }
    }

    /**
     * Handles the home button: opens or closes the drawer. While locked the click is not handled
     * here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // While locked this returns false, so the activity handles home, for example as back.
        if (item == null || item.getItemId() != android.R.id.home || locked) {
            return false;
        }
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
        return true;
    }

    private void setArrowProgress(float progress) {
        arrowProgress = progress;
        arrow.setProgress(progress);
    }

    /**
     * Called while the drawer moves towards open; the soft keyboard is put away so it does not
     * cover the drawer.
     */
    protected void onDrawerOpening() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Flags 0 hides the keyboard whatever way it was shown.
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Called when the drawer came to rest, open or closed.
     */
    public void onTransitionComplete() {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // While locked, slides leave the back arrow in place.
        if (!locked) {
            // The offset is clamped to 0..1, so for example 1.2 becomes 1.
            setArrowProgress(Math.min(1.0f, Math.max(0.0f, slideOffset)));
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Setting 1 even while locked is harmless, since locked already shows 1.
        setArrowProgress(1.0f);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // A closed drawer keeps the back arrow while locked.
        if (!locked) {
            setArrowProgress(0.0f);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Only the idle state means the drawer came to rest.
        if (newState == DrawerLayout.STATE_IDLE) {
            onTransitionComplete();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        onDrawerSlide(panel, slideOffset);
    }

    @Override
    public void onPanelOpened(View panel) {
        onDrawerOpened(panel);
        // SlidingPaneLayout has no state callback, so rest is signalled on open and on close.
        onTransitionComplete();
    }

    @Override
    public void onPanelClosed(View panel) {
        onDrawerClosed(panel);
        onTransitionComplete();
    }
}
