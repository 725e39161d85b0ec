/*
 * Declares the callbacks a file list reports to its host. These cover loading, syncing and
 * searching a node by key and path, opening items and previews, and lifecycle, sync, upload and
 * selection events.
 */
package app.feed;

import java.util.ArrayList;

import app.sync.model.SyncItem;

public interface FileListCallbacks {
    void loadStructure(String nodeKey, String nodePath, boolean forceRefresh);

    void onItemChanged(String path, String parentPath, boolean refresh);

    void openItem(SyncItem item, boolean isActive);

    void onLinkPathChanged(String title);

    void onContentChanging();

    void checkOfflineUpdates(String nodeKey, String nodePath);

    /**
     * All list parameters are raw ArrayList, so element types are not checked at compile time;
     * callers and implementers must agree on them by position.
     */
    void openPreview(ArrayList loadingItems, ArrayList blockedItems, ArrayList pendingItems, ArrayList offlineItems, boolean forcePreloadIcons, int sortMode, ArrayList offlineBase);

    void syncStructure(String nodeKey, String nodePath, boolean switchToList);

    void search(boolean upRequested, String nodeKey, String nodePath, String title, int itemCount, boolean enqueue);

    void cancelRefresh();

    void onCacheMissing();

    void onOfflineStateUpdated();

    void onPathsUpdated();

    void onStarted();

    void onStopped();

    void onStructureChanged();

    void onSyncProgress();

    /**
     * Reports the result of an upload the list started; -1 is never passed.
     */
    void onUploadComplete(int result);

    void onPendingOperations(boolean enabled, boolean single);

    void onStorageChecked(boolean single);

    void onSelectionChanged(boolean single);

    void onHome();
}
