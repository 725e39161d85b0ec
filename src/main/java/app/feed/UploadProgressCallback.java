/*
 * Progress listener with callbacks for start, float progress, an integer error code and
 * completion.
 */
package app.feed;

public interface UploadProgressCallback {
    void onComplete();

    void onStart2();

    void onError(int errorCode);

    void onProgress(float progress);
}
