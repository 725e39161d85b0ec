/*
 * Moves a ViewPagerExtended forward one page and reposts itself on the pager's main-thread handler
 * every 10 seconds until the step reaches the page count.
 */
package net.evvotec.sync.ui.widgets;

final class AutoScrollRunnable implements Runnable {
    final ViewPagerExtended viewPager;

    AutoScrollRunnable(ViewPagerExtended viewPagerExtended) {
        this.viewPager = viewPagerExtended;
    }

    @Override
    public final void run() {
        int position = viewPager.getCurrentItem() + 1;
        int count = viewPager.getPageCount();
        viewPager.setCurrentItem(position);
        // Example: with 3 pages, from item 2 the target 3 equals the count, so the pager stays on
        // its last page and nothing is reposted.
        if (position != count) {
            ViewPagerExtended.getHandler(viewPager).postDelayed(ViewPagerExtended.getAutoScrollRunnable(viewPager), 10000);
        }
    }
}
