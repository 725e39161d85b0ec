/*
 * Shows a horizontal row of dot views marking pages, with one dot selected at a time. setPageCount
 * rebuilds the row, and setCurrentPage moves the selection between existing dots.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.serverdata.sharesync.ui.R;

public class PageIndicatorLayout extends LinearLayout {
    private int pageCount;
    private int currentPage;

    public PageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Starts with three dots until a caller sets the real count.
        setPageCount(3);
    }

    /**
     * Each call removes all dots and resets the selection to the first page; a count of 0 leaves
     * the row empty. Each dot gets a slot twice the size dimension wide and one dimension high.
     */
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        currentPage = 0;
        int radius = getResources().getDimensionPixelSize(R.dimen.page_indicator_size);
        int activeColor = getResources().getColor(R.color.pager_indicator_active);
        int inactiveColor = getResources().getColor(R.color.pager_indicator_inactive);
        removeAllViews();
        for (int i = 0; i < this.pageCount; i++) {
            DotView pageDot = new DotView(getContext());
            pageDot.setColors(radius, activeColor, inactiveColor);
            pageDot.setSelected(i == currentPage);
            addView(pageDot, radius * 2, radius);
        }
    }

    /**
     * An index out of range is tolerated, because getChildAt returns null there. currentPage still
     * takes n, though, so the next call finds no dot to deselect.
     */
    public final void setCurrentPage(int n) {
        View dot = (DotView) getChildAt(currentPage);
        if (dot != null) {
            dot.setSelected(false);
        }
        dot = (DotView) getChildAt(n);
        if (dot != null) {
            dot.setSelected(true);
        }
        currentPage = n;
    }
}
