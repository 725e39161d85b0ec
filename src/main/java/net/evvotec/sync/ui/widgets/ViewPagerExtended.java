/*
 * A ViewPager that can move forward on its own every 10 seconds and can block swipes.
 * setAutoScroll starts or stops an AutoScrollRunnable on a main-looper handler, and each touch
 * restarts the 10-second wait. The runnable reaches the handler and itself through the static
 * accessors.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerExtended extends ViewPager {
    /**
     * Bound to the main looper, so the runnable runs on the UI thread whichever thread calls
     * setAutoScroll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoScrollRunnable = new AutoScrollRunnable(this);
    private boolean autoScrolling;
    private boolean swipeEnabled = true;

    public ViewPagerExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setAutoScroll(boolean autoScroll) {
        autoScrolling = autoScroll;
        if (autoScroll) {
            // The first automatic page turn comes 10 seconds after auto-scroll is enabled.
            handler.postDelayed(autoScrollRunnable, 10000L);
        } else {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Returns zero when no adapter is set.
     */
    public final int getPageCount() {
        if (getAdapter() == null) {
            return 0;
        }
        return getAdapter().getCount();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Each touch restarts the countdown, so the pager never turns a page by itself within 10
        // seconds of the last touch.
        if (swipeEnabled && autoScrolling) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 10000L);
        }
        // When swipes are disabled the event never reaches ViewPager and is reported as unhandled,
        // so the page cannot be dragged.
        return swipeEnabled && super.onTouchEvent(event);
    }

    static Handler getHandler(ViewPagerExtended viewPagerExtended) {
        return viewPagerExtended.handler;
    }

    static Runnable getAutoScrollRunnable(ViewPagerExtended viewPagerExtended) {
        return viewPagerExtended.autoScrollRunnable;
    }
}
