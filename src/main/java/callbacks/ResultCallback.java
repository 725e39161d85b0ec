package callbacks;

import app.sync.request.FilesUploadProgress;

/**
 * Receives the running and final status of a camera upload.
 */
public interface ResultCallback {
    /**
     * Called for each running status and once more with the final one.
     */
    void onResult(FilesUploadProgress progress);
}
