/*
 * Click handler tied to one sync item. It passes the item to the adapter's item listener through
 * accept, and ignores the click when no item listener is set.
 */
package app.ui.lists;

import android.view.View;

import app.sync.model.SyncItem;

final class StructureOptionsListener implements View.OnClickListener {

    final StructureListAdapter adapter;
    final SyncItem item;

    StructureOptionsListener(StructureListAdapter adapter, SyncItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (StructureListAdapter.getItemListener(adapter) != null) {
            StructureListAdapter.getItemListener(adapter).accept(item);
        }
    }
}
