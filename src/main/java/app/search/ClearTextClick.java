/*
 * Click handler that empties the tablet search field while leaving the bar open and searchOpen
 * unchanged.
 */
package app.search;

import android.view.View;

final class ClearTextClick implements View.OnClickListener {
    final TabletSearchController owner;

    ClearTextClick(TabletSearchController tabletSearchController) {
        this.owner = tabletSearchController;
    }

    @Override
    public final void onClick(View view) {
        TabletSearchController.getSearchField(this.owner).setText("");
    }
}
