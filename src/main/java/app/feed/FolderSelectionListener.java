package app.feed;

import app.sync.model.SyncItem;
import app.ui.lists.ItemCallback;

/**
 * Item-tap callback for a file browser list.
 */
final class FolderSelectionListener implements ItemCallback {
    final FileBrowserFragment owner;

    FolderSelectionListener(FileBrowserFragment fileBrowserFragment) {
        this.owner = fileBrowserFragment;
    }

    @Override // app.ui.lists.ItemCallback
    public final void accept(SyncItem syncItem) {
        FileBrowserFragment fileBrowserFragment = this.owner;
        // An open multi-select is closed before the tapped item is opened.
        if (FileBrowserFragment.getAdapter(fileBrowserFragment) != null && FileBrowserFragment.getAdapter(fileBrowserFragment).isSelectionMode()) {
            FileBrowserFragment.getSelectionHelper(fileBrowserFragment).finish();
        }
        if (FileBrowserFragment.getViewCallback(fileBrowserFragment) != null) {
            FileBrowserFragment.getViewCallback(fileBrowserFragment).openItem(syncItem, FileBrowserFragment.isUploadAllowed(fileBrowserFragment));
        }
    }
}
