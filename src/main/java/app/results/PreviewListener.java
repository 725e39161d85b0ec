package app.results;

/**
 * Receives the outcome of loading a preview's content.
 */
public interface PreviewListener {
    /**
     * Gets the exception that stopped the preview content from loading.
     */
    void onSyncFailed(Exception exception);

    void onTransferFinished();
}
