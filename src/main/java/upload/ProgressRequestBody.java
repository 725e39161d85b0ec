/*
 * Streams the currently selected byte range of an UploadProgress as an octet-stream request body,
 * and reports the total of uploaded bytes to an UploadStream after each block is written.
 */
package upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams the selected range of an upload and reports each written block to the
 * listener.
 */
public final class ProgressRequestBody extends RequestBody {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final UploadProgress source;
    private final UploadStream listener;

    public ProgressRequestBody(UploadProgress source, UploadStream listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return OCTET_STREAM;
    }

    @Override
    public long contentLength() {
        // OkHttp sends this value as the Content-Length, so it has to match the number of bytes
        // read yields for the range.
        return this.source.getRangeLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = this.source.read(buffer, 0, buffer.length)) != -1) {
            sink.write(buffer, 0, read);
            // Passes the source's running total for the whole upload, not the size of this block.
            this.listener.onProgress(this.source.getUploadedBytes());
        }
    }
}
