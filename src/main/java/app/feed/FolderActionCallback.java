/*
 * Callbacks a host implements to hear of folder renames, share and item changes, refreshes and
 * cleared selection, and to approve drops.
 */
package app.feed;

import app.sync.model.SyncItem;

public interface FolderActionCallback {
    void onFolderRenamed(String path, String newName);

    void onFolderShareChanged(String path, String name, boolean shared);

    boolean canDrop(SyncItem syncItem);

    void onRefresh();

    void onItemUpdated(String path, String name, boolean enabled);

    void onSelectionCleared();
}
