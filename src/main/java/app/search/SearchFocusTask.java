/*
 * Runs on the UI thread after the search item's expand call has returned. It focuses the search
 * edit field and asks the input method service to show the keyboard for it.
 */
package app.search;

import android.view.inputmethod.InputMethodManager;

final class SearchFocusTask implements Runnable {
    final SearchViewCallbacks owner;

    SearchFocusTask(SearchViewCallbacks searchCallbacks) {
        this.owner = searchCallbacks;
    }

    @Override
    public final void run() {
        SearchController.getSearchEdit(this.owner.host).requestFocus();
        InputMethodManager imm = (InputMethodManager) SearchController.getSearchEdit(this.owner.host).getContext().getSystemService("input_method");
        imm.showSoftInput(SearchController.getSearchEdit(this.owner.host), 0);
    }
}
