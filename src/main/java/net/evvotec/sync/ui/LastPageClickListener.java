/*
 * Moves the login activity's pager to its last page on click, doing nothing when the activity has
 * no pager or the last page is already showing.
 */
package net.evvotec.sync.ui;

import android.view.View;

final class LastPageClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LastPageClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (LoginActivity.pagerOf(activity) != null) {
            // The last page index is the page count minus one; e.g. with 4 pages the pager jumps
            // to index 3.
            if (LoginActivity.pagerOf(activity).getCurrentItem() != LoginActivity.pagerOf(activity).getPageCount() - 1) {
                LoginActivity.pagerOf(activity).setCurrentItem(LoginActivity.pagerOf(activity).getPageCount() - 1);
            }
        }
    }
}
