package upload;

/**
 * Receives the progress of an upload while its bytes are written.
 */
public interface UploadStream {
    /**
     * Called with the number of bytes of the upload sent so far.
     */
    void onProgress(long bytes);
}
