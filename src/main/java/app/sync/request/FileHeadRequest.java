/*
 * Reads a file's metadata with a HEAD request to the share URL for "/file" plus the file id,
 * announcing encryption support, and turns the response headers into a FileInfoResult.
 */
package app.sync.request;

import okhttp3.Response;
import okhttp3.Request;
import results.FileInfoResult;
import results.TaskResult;

import net.evvotec.sync.restclient.RestClient;

public final class FileHeadRequest extends ApiRequest {
    private final String accessToken;
    private final String fileId;

    public FileHeadRequest(String accessToken, String fileId) {
        this.accessToken = accessToken;
        this.fileId = fileId;
    }

    @Override
    public final int getResultCode() {
        return 19;
    }

    @Override
    public final TaskResult execute() {
        String path = RestClient.buildShareUrl("/file" + this.fileId);
        Request.Builder request = newHttpRequest(path);
        request.method("HEAD", null);
        RestClient.addCommonHeaders(request);

        request.addHeader("Content-Type", "application/json; charset=utf-8");
        request.addHeader("X-Encryption-Supported", "true");
        RestClient.addAuthHeader(request, accessToken);
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(Response response) {
        String sizeValue = response.header("Content-Length", null);
        // A missing Content-Length counts as size 0, and a non-numeric one throws
        // NumberFormatException.
        long size = sizeValue == null ? 0 : Long.parseLong(sizeValue);
        String etag = response.header("ETag", null);
        String keyId = response.header("X-Key-ID", null);
        // Both ETag and X-Key-ID must be present, or the result is code 7; the key id is parsed as
        // an int, so "42" gives 42.
        return etag != null && keyId != null ?
                new FileInfoResult(etag, Integer.parseInt(keyId), size) :
                new TaskResult(7);
    }
}
