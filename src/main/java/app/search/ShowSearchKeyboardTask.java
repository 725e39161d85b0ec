/*
 * Posted when the tablet search bar opens, after the bar is made visible. It focuses the search
 * field and asks the input method service to show the keyboard for it.
 */
package app.search;

import android.view.inputmethod.InputMethodManager;

final class ShowSearchKeyboardTask implements Runnable {
    final TabletSearchController owner;

    ShowSearchKeyboardTask(TabletSearchController tabletSearchController) {
        this.owner = tabletSearchController;
    }

    @Override
    public final void run() {
        TabletSearchController.getSearchField(this.owner).requestFocus();
        InputMethodManager imm = (InputMethodManager) TabletSearchController.getSearchField(this.owner).getContext().getSystemService("input_method");
        imm.showSoftInput(TabletSearchController.getSearchField(this.owner), 0);
    }
}
