/*
 * Lets a token field inside its rows keep its own touches. After each layout it finds the first
 * TokenCompleteTextView among its descendants and holds it through a weak reference. When a touch
 * lands inside that field's screen rectangle, it declines to intercept, so the list does not take
 * the gesture as a scroll.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.lang.ref.WeakReference;

/* ### Referenced Android methods ###
1. Reference - get
2. View - getLocationOnScreen, getWidth, getHeight
*/

public class RecycleViewExt extends RecyclerView{

    /**
     * Held weakly so that a removed row's field can be collected. Null when the last layout found
     * no field.
     */
    private WeakReference tokenViewRef;
    /**
     * A reused buffer for screen coordinates, so no array is allocated on each touch.
     */
    private final int[] location = new int[2];

    public RecycleViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Searches depth-first in child order and returns the first match. A matching view's own
     * children are not searched.
     */
    private static View findTokenView(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof TokenCompleteTextView) {
                return child;
            } else if (child instanceof ViewGroup) {
                View tokenView = findTokenView((ViewGroup) child);
                if (tokenView != null) {
                    return tokenView;
                }
            }
        }
        return null;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View tokenView = findTokenView(this);
        // Refreshed on every layout, so rows bound or recycled since the last layout are taken
        // into account.
        tokenViewRef = tokenView == null ? null : new WeakReference(tokenView);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent != null) {
            View tokenView = null;
            boolean isInTokenView = false;

            if (tokenViewRef != null) {
                tokenView = (View) tokenViewRef.get();
            }

            if (tokenView != null) {
                int[] arr = location;

                tokenView.getLocationOnScreen(arr);
                // Raw coordinates are screen-based, like getLocationOnScreen, and the edges count
                // as inside. For example, a field at (40, 300) that is 200 wide accepts x from 40
                // to 240.
                if (motionEvent.getRawX() >= arr[0] &&
                    motionEvent.getRawX() <= arr[0] + tokenView.getWidth() &&
                    motionEvent.getRawY() >= arr[1] &&
                    motionEvent.getRawY() <= arr[1] + tokenView.getHeight()) {
                    isInTokenView = true;
                }
            }
            if (isInTokenView) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}
