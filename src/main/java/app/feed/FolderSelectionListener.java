/*
 * Handles a tap on a listed item for the browser fragment it holds. Any running multi-select is
 * ended first, and then the item is opened through the fragment's view callback, together with
 * whether uploads are allowed.
 */
package app.feed;

import app.sync.model.SyncItem;
import app.ui.lists.ItemCallback;

final class FolderSelectionListener implements ItemCallback {
    final StructureViewFragment owner;

    FolderSelectionListener(StructureViewFragment fileBrowserFragment) {
        this.owner = fileBrowserFragment;
    }

    @Override // app.ui.lists.ItemCallback
    public final void accept(SyncItem syncItem) {
        StructureViewFragment fileBrowserFragment = this.owner;
        // The adapter may be null, and then the selection check is skipped.
        if (StructureViewFragment.getAdapter(fileBrowserFragment) != null && StructureViewFragment.getAdapter(fileBrowserFragment).isSelectionMode()) {
            StructureViewFragment.getSelectionHelper(fileBrowserFragment).finish();
        }
        if (StructureViewFragment.getViewCallback(fileBrowserFragment) != null) {
            StructureViewFragment.getViewCallback(fileBrowserFragment).openItem(syncItem, StructureViewFragment.isUploadAllowed(fileBrowserFragment));
        }
    }
}
