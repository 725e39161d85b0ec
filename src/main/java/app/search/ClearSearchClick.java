/*
 * Click handler that dismisses the tablet search bar. It marks search as closed, empties the field
 * and hides the bar (8 is View.GONE), then rebuilds the options menu if a refresh was requested
 * meanwhile.
 */
package app.search;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

final class ClearSearchClick implements View.OnClickListener {
    final TabletSearchController owner;

    ClearSearchClick(TabletSearchController tabletSearchController) {
        this.owner = tabletSearchController;
    }

    @Override
    public final void onClick(View view) {
        this.owner.searchOpen = false;
        TabletSearchController.getSearchField(this.owner).setText("");
        TabletSearchController.getSearchBar(this.owner).setVisibility(8);
        // The flag is cleared first, so one request causes only one menu rebuild.
        if (this.owner.pendingRefresh) {
            this.owner.pendingRefresh = false;
            AppCompatActivity activity = this.owner.activity;
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }
}
