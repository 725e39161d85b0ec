/*
 * Keeps the tour's page indicator, skip button label and tour view in step with a ViewPager fed by
 * a TourPagerAdapter. The last two pages are special: they use the other skip label, and scrolling
 * between them slides and fades the tour view.
 */
package net.evvotec.sync.ui;

import android.view.View;
import android.widget.TextView;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.PageIndicatorLayout;

import androidx.viewpager.widget.ViewPager;

final class TourPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TourPagerAdapter adapter;
    final View tourView;
    final PageIndicatorLayout pageIndicator;
    final TextView skipButton;

    TourPageChangeListener(TourPagerAdapter adapter, View tourView, PageIndicatorLayout pageIndicator, TextView skipButton) {
        this.adapter = adapter;
        this.tourView = tourView;
        this.pageIndicator = pageIndicator;
        this.skipButton = skipButton;
    }

    @Override
    public void onPageSelected(int position) {
        pageIndicator.setCurrentPage(position);
        // With a count of 4, positions 0 and 1 show skip_tour and positions 2 and 3 show
        // skip_tour_last.
        int label = (position < adapter.getCount() - 2) ? R.string.skip_tour : R.string.skip_tour_last;
        skipButton.setText(label);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Slide the tour view down and fade it out on the way to the last page
        if (position >= adapter.getCount() - 2) {
            // Transition goes from 0 at the second-to-last page to 1 at the last; e.g. count 4,
            // position 2, offset 0.25 gives 0.25, a quarter-height shift and alpha 0.5.
            float transition = positionOffset + position - (adapter.getCount() - 2);
            tourView.setTranslationY(tourView.getMeasuredHeight() * transition);
            tourView.setAlpha(1 - transition * 2);
        } else {
            // Earlier pages reset position and opacity, so scrolling back restores the view fully.
            tourView.setAlpha(1.0f);
            tourView.setTranslationY(0.0f);
        }
    }
}
