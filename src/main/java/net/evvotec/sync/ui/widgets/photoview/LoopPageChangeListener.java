/*
 * Translates ViewPager callbacks from padded loop positions to real positions before forwarding
 * them to the outer listener set on LoopViewPager. It also makes the silent jump from a padding
 * page to its real twin. It reads the pager's adapter and outer listener through LoopViewPager's
 * static accessors. Because of this, every callback is a no-op for looping when no adapter is set.
 */
package net.evvotec.sync.ui.widgets.photoview;

final class LoopPageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    /**
     * Both fields start at -1 so the first real offset or position never matches the stored one.
     */
    private float lastOffset;
    private float lastPosition;
    final LoopViewPager pager;

    LoopPageChangeListener(LoopViewPager loopViewPager) {
        this.pager = loopViewPager;
        this.lastOffset = -1.0f;
        this.lastPosition = -1.0f;
    }

    @Override // c1.c_2
    public final void onPageScrollStateChanged(int state) {
        LoopViewPager loopViewPager = this.pager;
        if (LoopViewPager.getLoopAdapter(loopViewPager) != null) {
            int superPosition = loopViewPager.getSuperPosition();
            // Example with 3 real pages: superPosition 4 maps to real 0. setCurrentItem(0, false)
            // on LoopViewPager adds 1, which lands on padded page 1 without animation.
            int realPosition = LoopViewPager.getLoopAdapter(loopViewPager).toRealPosition(superPosition);
            // Jump from a boundary page to its real counterpart once scrolling settles
            if (state == 0 && (superPosition == 0 || superPosition == LoopViewPager.getLoopAdapter(loopViewPager).getCount() - 1)) {
                loopViewPager.setCurrentItem(realPosition, false);
            }
        }
        if (LoopViewPager.getOuterPageListener(loopViewPager) != null) {
            LoopViewPager.getOuterPageListener(loopViewPager).onPageScrollStateChanged(state);
        }
    }

    @Override // c1.c_2
    public final void onPageSelected(int position) {
        LoopViewPager loopViewPager = this.pager;
        if (LoopViewPager.getLoopAdapter(loopViewPager) != null) {
            int realPosition = LoopViewPager.getLoopAdapter(loopViewPager).toRealPosition(position);
            float positionValue = realPosition;
            // The silent jump re-selects the same real page. This check keeps the outer listener
            // from hearing that page twice.
            if (this.lastPosition != positionValue) {
                this.lastPosition = positionValue;
                if (LoopViewPager.getOuterPageListener(loopViewPager) != null) {
                    LoopViewPager.getOuterPageListener(loopViewPager).onPageSelected(realPosition);
                }
            }
        }
    }

    @Override // c1.c_2
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        LoopViewPager loopViewPager = this.pager;
        if (LoopViewPager.getLoopAdapter(loopViewPager) != null) {
            LoopPagerAdapter loopAdapter = LoopViewPager.getLoopAdapter(loopViewPager);
            int realPosition = loopAdapter.toRealPosition(position);
            // Jumps only when two successive callbacks report offset 0 on a padding page, meaning
            // the pager is resting there and not passing through.
            if (offset == 0.0f && this.lastOffset == 0.0f && (position == 0 || position == LoopViewPager.getLoopAdapter(loopViewPager).getCount() - 1)) {
                loopViewPager.setCurrentItem(realPosition, false);
            }
            position = realPosition;
        }
        this.lastOffset = offset;
        if (LoopViewPager.getOuterPageListener(loopViewPager) != null && LoopViewPager.getLoopAdapter(loopViewPager) != null) {
            androidx.viewpager.widget.ViewPager.OnPageChangeListener listener = LoopViewPager.getOuterPageListener(loopViewPager);
            // On the last real page, the scroll toward the padding copy of page 0 is reported with
            // offset 0. Example with 3 real pages: at position 2 with offset 0.7, the outer
            // listener gets (0, 0, 0). At offset 0.3 it gets (2, 0, 0).
            if (position != LoopViewPager.getLoopAdapter(loopViewPager).getRealCount() - 1) {
                listener.onPageScrolled(position, offset, offsetPixels);
            } else if (offset > 0.5d) {
                listener.onPageScrolled(0, 0.0f, 0);
            } else {
                listener.onPageScrolled(position, 0.0f, 0);
            }
        }
    }
}
