/*
 * Click handler tied to one sync item. If the adapter has a structure click listener, the handler
 * passes that item to it; otherwise the click does nothing.
 */
package app.ui.lists;

import android.view.View;

import app.sync.model.SyncItem;

final class CancelDownloadListener implements View.OnClickListener {

    final StructureListAdapter adapter;
    final SyncItem item;

    CancelDownloadListener(StructureListAdapter adapter, SyncItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (StructureListAdapter.getClickListener(adapter) != null) {
            StructureListAdapter.getClickListener(adapter).onClick(item);
        }
    }
}
