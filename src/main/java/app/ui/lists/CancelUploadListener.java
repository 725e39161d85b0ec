/*
 * Click handler that looks up the sync item at a captured position and passes its parent path and
 * title to the adapter's pair listener, when one is set.
 */
package app.ui.lists;

import android.view.View;

import app.sync.model.SyncItem;
import paths.PathUtils;

final class CancelUploadListener implements View.OnClickListener {

    final StructureListAdapter adapter;
    final int position;

    CancelUploadListener(StructureListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (StructureListAdapter.getPairListener(adapter) != null) {
            // A position at or past the end of the list yields null. A click on a row whose item
            // has since been removed is then ignored instead of throwing.
            SyncItem item = (StructureListAdapter.getItems(adapter).size() <= position) ? null : (SyncItem) StructureListAdapter.getItems(adapter).get(position);
            if (item != null) {
                StructureListAdapter.getPairListener(adapter).accept(PathUtils.getParentPath(item.getPath()), item.getTitle());
            }
        }
    }
}
