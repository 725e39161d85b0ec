package app.feed;

import java.util.ArrayList;

import app.sync.model.SyncItem;

/**
 * Callbacks a host implements to react to file list navigation, selection and loading events.
 */
public interface FileListCallbacks {
    void onFolderPicked(String nodeKey, String nodePath, boolean forceRefresh);

    void onSelectionToggle(SyncItem item, boolean isActive);

    void onTitleUpdated(String title);

    void onFilesReloaded();

    void onFolderTitleChanged(String nodeKey, String nodePath);

    void onDataSubmitted(ArrayList loadingItems, ArrayList blockedItems, ArrayList pendingItems, ArrayList offlineItems, boolean forcePreloadIcons, int sortMode, ArrayList offlineBase);

    void onSpinnerRequest(String nodeKey, String nodePath, boolean switchToList);

    void onDetailsRequest(boolean upRequested, String nodeKey, String nodePath, String title, int itemCount, boolean enqueue);

    void onAuthRequest();

    void onBlockedRequest();

    void onReloadRequest();

    void onLoadingRequest();

    void onCloseInspector();

    void onSearchRequest();

    void onKeyBindingArmed();

    void onModalDismissed();

    /**
     * Returns whether the dialog for the given request code may be shown.
     */
    boolean isDialogReady(int requestCode);

    void onOfflineSelectionToggle(boolean enabled, boolean single);

    void onPendingSelectionToggle(boolean enabled);

    /**
     * The flag is true when exactly one item is selected.
     */
    void onSelectionChanged(boolean single);

    void onUploadRequest();
}
