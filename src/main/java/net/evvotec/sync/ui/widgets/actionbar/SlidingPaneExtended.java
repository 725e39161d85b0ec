/*
 * A SlidingPaneLayout whose swiping can be locked. While locked, it closes the pane and declines
 * every touch. While unlocked and closed, it lets touches far to the right of the second child go
 * to the children. Any exception from the parent's intercept logic is printed and treated as not
 * intercepting.
 */
package net.evvotec.sync.ui.widgets.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class SlidingPaneExtended extends SlidingPaneLayout {

    private boolean swipeLocked;

    public SlidingPaneExtended(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SlidingPaneExtended(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Locking also closes the pane, so a locked layout is not left open.
     */
    public final void setSwipeLocked(boolean locked) {
        this.swipeLocked = locked;
        if (locked) {
            closePane();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.swipeLocked) {
            return false;
        }
        try {
            // Ignore touches on the right half of the content pane while it is not open
            if (!isOpen() && getChildCount() > 1) {
                // Index 1 is the second child. For example, if its left edge is at x=300, touches
                // with x beyond 600 are not intercepted.
                View childAt = getChildAt(1);
                if (childAt != null && childAt.getLeft() * 2 < motionEvent.getX()) {
                    return false;
                }
            }
            return super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // The locked check comes first, so the parent never sees the event while locked.
        return !this.swipeLocked && super.onTouchEvent(motionEvent);
    }
}
