package upload;

import java.io.IOException;

/**
 * The encrypted bytes of an upload, sent one byte range per request.
 */
public interface UploadProgress {
    /**
     * Selects the range from start (inclusive) to end (exclusive) for the next request.
     */
    void update(long start, long end);

    /**
     * Bytes of the upload sent so far.
     */
    long getUploadedBytes();

    /**
     * Length of the selected range.
     */
    long getRangeLength();

    /**
     * Reads the next bytes of the selected range; -1 once the range is sent.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
