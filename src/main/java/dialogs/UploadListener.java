package dialogs;

/**
 * Events of the upload indicator: a file finished uploading, cancelling was asked for, and the
 * cancelled upload came to an end.
 */
public interface UploadListener {
    /**
     * Called when a file finished uploading, so the list can reload.
     */
    void onReloadRequested();

    void onStarted();

    void onStopped();
}
