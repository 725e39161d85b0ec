/*
 * Click handler tied to one share item. It passes the item to the adapter's options listener
 * through onOptions, and drops the click when no listener is set.
 */
package app.ui.lists;

import android.view.View;

import renritro.ShareItem;

final class FeedOptionsClickListener implements View.OnClickListener {

    final FeedListAdapter adapter;
    final ShareItem item;

    FeedOptionsClickListener(FeedListAdapter adapter, ShareItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (FeedListAdapter.getOptionsListener(adapter) != null) {
            (FeedListAdapter.getOptionsListener(adapter)).onOptions(item);
        }
    }
}
