/*
 * Expand and collapse listener for the phone search menu item. Expanding sets searchOpen, puts the
 * navigator into selection mode, hides refresh and posts keyboard focus to the field. Collapsing
 * reverses each of these steps, empties the field and applies any refresh deferred while search
 * was open.
 */
package app.search;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

final class SearchViewCallbacks implements MenuItemCompat.OnActionExpandListener {
    final SearchController host;

    SearchViewCallbacks(SearchController searchController) {
        this.host = searchController;
    }

    @Override
    public final boolean onMenuItemActionExpand(android.view.MenuItem item) {
        this.host.searchOpen = true;
        if (this.host.getModel() != null) {
            this.host.getModel().setSelectionMode(true);
        }
        if (SearchController.getRefreshItem(this.host) != null) {
            SearchController.getRefreshItem(this.host).setVisible(false);
        }
        // Posting defers focus and the keyboard until this expand call has returned.
        SearchController.getSearchEdit(this.host).post(new SearchFocusTask(this));
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(android.view.MenuItem item) {
        this.host.searchOpen = false;
        if (this.host.getModel() != null) {
            this.host.getModel().setSelectionMode(false);
        }
        if (SearchController.getRefreshItem(this.host) != null) {
            SearchController.getRefreshItem(this.host).setVisible(true);
        }
        SearchController.getSearchEdit(this.host).setText("");
        // The flag is cleared before the rebuild, so one deferred request triggers a single menu
        // rebuild.
        if (this.host.pendingRefresh) {
            this.host.pendingRefresh = false;
            AppCompatActivity activity = this.host.activity;
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
        return true;
    }
}
