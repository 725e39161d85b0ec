/*
 * Callbacks a file view uses to report dismiss, retry, offline-change and rename events.
 */
package app.feed;

public interface FileViewCallbacks {
    void onDismissRequested();

    void onRetryRequested();

    void onOfflineChanged(boolean offline);

    void onFileRenamed(String newName);
}
