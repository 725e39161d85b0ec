/*
 * A ViewPager that loops through its pages by wrapping the caller's adapter in a LoopPagerAdapter.
 * Callers use real positions for setCurrentItem and getCurrentItem, and the pager adds or removes
 * the padding offset. Page-change callbacks always go to an internal LoopPageChangeListener first.
 * That listener jumps off padding pages and forwards translated callbacks to the listener stored
 * by setOnPageChangeListener.
 */
package net.evvotec.sync.ui.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    private ViewPager.OnPageChangeListener outerPageListener;
    private LoopPagerAdapter adapter;
    /**
     * Copied into each new LoopPagerAdapter at setAdapter time. Changing it later does not affect
     * an adapter already set.
     */
    private boolean boundaryCaching = true;
    private boolean interceptTouch = true;
    public static final int FIRST_POSITION = 0;

    private final ViewPager.OnPageChangeListener internalPageListener = new LoopPageChangeListener(this);

    public LoopViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The field initializer for internalPageListener has already run at this point, so a
        // non-null listener is registered with the parent. Calling super skips the override, which
        // would only store it as the outer listener.
        super.setOnPageChangeListener(internalPageListener);
    }

    static LoopPagerAdapter getLoopAdapter(LoopViewPager loopViewPager) {
        return loopViewPager.adapter;
    }

    static ViewPager.OnPageChangeListener getOuterPageListener(LoopViewPager loopViewPager) {
        return loopViewPager.outerPageListener;
    }

    /**
     * Returns the raw padded position, which the page-change listener needs in order to detect
     * padding pages.
     */
    int getSuperPosition() {
        return super.getCurrentItem();
    }

    @Override
    public final void setAdapter(PagerAdapter pagerAdapter) {
        if (pagerAdapter == null) {
            this.adapter = null;
        } else {
            // The adapter must be a FragmentStatePagerAdapter. Any other type fails this cast with
            // a ClassCastException.
            LoopPagerAdapter loopPagerAdapter = new LoopPagerAdapter((FragmentStatePagerAdapter) pagerAdapter);
            this.adapter = loopPagerAdapter;
            loopPagerAdapter.setBoundaryCaching(this.boundaryCaching);
        }
        super.setAdapter(this.adapter);
        // Starts on real page 0, which is padded position 1 when an adapter is set.
        setCurrentItem(0, false);
    }

    @Override
    public final void setCurrentItem(int item) {
        // Compares real positions and animates only when the target differs from the current page.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        // Shift by one to skip the leading boundary page of the loop adapter
        super.setCurrentItem(this.adapter != null ? item + 1 : item, smoothScroll);
    }

    @Override
    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The stored listener receives real positions. Registering it with the parent would bypass
        // the position translation.
        this.outerPageListener = listener;
    }

    public final void setInterceptTouch(boolean intercept) {
        this.interceptTouch = intercept;
    }

    @Override
    public final PagerAdapter getAdapter() {
        LoopPagerAdapter loopPagerAdapter = this.adapter;
        if (loopPagerAdapter != null) {
            return loopPagerAdapter.getDelegate();
        }
        return null;
    }

    @Override
    public final int getCurrentItem() {
        LoopPagerAdapter loopPagerAdapter = this.adapter;
        if (loopPagerAdapter != null) {
            // Without an adapter this returns 0, not the parent's current item.
            return loopPagerAdapter.toRealPosition(super.getCurrentItem());
        }
        return 0;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            if (!this.interceptTouch) {
                return false;
            }
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }
}
