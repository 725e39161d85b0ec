/*
 * Uploads one byte range of a file with a PUT whose body streams from an UploadStream through
 * ProgressRequestBody, so UploadProgress advances as bytes are written. Headers carry the target
 * path, key id, size and SHA-256 hash, and the first chunk sends a different hash header from
 * later ones. Server error headers naming an obsolete key or a wrong digest become codes 28 and
 * 34.
 */
package app.sync.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sync.cache.SyncCache;
import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import results.TaskResult;
import upload.ProgressRequestBody;
import upload.UploadProgress;
import upload.UploadStream;

public final class UploadChunkRequest extends ApiRequest {
    private final long endOffset;
    private final String fileName;
    private final long lastModified;
    private final String parentPath;
    private final String sha256;
    private final long size;
    private final long startOffset;
    private final UploadStream stream;
    private final long totalSize;
    private final UploadProgress uploadProgress;
    private final String keyId;
    private final String token;

    public UploadChunkRequest(UploadProgress uploadProgress, String token, String parentPath, String fileName, long startOffset, long endOffset, long lastModified, long totalSize, long size, String sha256, int keyId, UploadStream uploadStream) {
        this.uploadProgress = uploadProgress;
        this.token = token;
        this.parentPath = parentPath;
        // Each of \ / : * ? " < > | is replaced with an underscore, so "a:b?.jpg" becomes
        // "a_b_.jpg".
        this.fileName = fileName.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "_");
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.lastModified = lastModified;
        this.totalSize = totalSize;
        this.size = size;
        this.sha256 = sha256;
        this.keyId = String.valueOf(keyId);
        this.stream = uploadStream;
    }

    @Override
    public final void cancel() {
        super.cancel();
    }

    @Override
    public final TaskResult execute() {
        long end = this.endOffset;
        UploadProgress uploadProgress = this.uploadProgress;
        long start = this.startOffset;
        // endOffset is inclusive, hence end + 1 as the range end.
        uploadProgress.update(start, end + 1);
        StringBuilder sb = new StringBuilder();
        sb.append("/file");
        String parentPath = this.parentPath;
        // An empty parentPath puts the file under /file/<account name>/filesync/. Otherwise
        // parentPath follows /file, so "/Photos" and "x.jpg" give "/file/Photos/x.jpg".
        if ("".equals(parentPath)) {
            sb.append('/');
            sb.append(SyncCache.getInstance().getAccountName());
            sb.append("/filesync/");
            sb.append(this.fileName);
        } else {
            sb.append(parentPath);
            sb.append('/');
            sb.append(this.fileName);
        }
        Request.Builder request = ApiRequest.newHttpRequest(RestClient.buildShareUrl(sb.toString()));
        request.method("PUT", new ProgressRequestBody(uploadProgress, this.stream));
        RestClient.addAuthHeader(request, this.token);
        request.addHeader("X-Client-ID", SyncCache.getInstance().getSyncUrl());
        request.addHeader("X-Request-ID", RestClient.generateRequestId());
        request.addHeader("User-Agent", RestClient.getUserAgent());
        request.addHeader("X-Key-ID", this.keyId);
        request.addHeader("X-Size", String.valueOf(this.size));
        long uploadedBytes = uploadProgress.getUploadedBytes();
        long totalSize = this.totalSize;
        // Content-Range is sent only while uploadProgress reports fewer bytes than totalSize. For
        // example, a first 1 MiB chunk of a 5,000,000-byte file gives "bytes 0-1048575/5000000".
        if (uploadedBytes < totalSize) {
            request.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + totalSize);
        }
        String sha256 = this.sha256;
        // The first chunk sends the file time and X-Upload-SHA256; later chunks send the hash as
        // X-If-Upload-SHA256 instead. The formatter uses Locale.US and GMT, so day names, month
        // names and the zone do not depend on the device.
        if (start == 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            request.addHeader("Last-Modified", simpleDateFormat.format(new Date(this.lastModified)));
            request.addHeader("X-Upload-SHA256", sha256);
        } else {
            request.addHeader("X-If-Upload-SHA256", sha256);
        }
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 18;
    }

    @Override
    protected final TaskResult handleError(Response httpResponse) {
        String header = httpResponse.header("X-Error-Code", null);
        // ObsoleteKey is checked first, so a header containing both texts gives 28.
        if (header != null ? header.contains("ObsoleteKey") : false) {
            return new TaskResult(28);
        }
        return (header != null ? header.contains("WrongDigest") : false) ? new TaskResult(34) : super.handleError(httpResponse);
    }
}
