/*
 * Asks the share server, with a HEAD request, whether a spooled upload with the given name and
 * SHA-256 is present, and reports its length when the server's hash matches.
 */
package app.sync.request;

import android.text.TextUtils;

import results.TaskResult;
import results.UploadVerifiedResult;
import net.evvotec.sync.restclient.RestClient;
import okhttp3.Request;
import okhttp3.Response;
import sync.cache.SyncCache;

public final class SpooledHeadTask extends ApiRequest {
    private final String subDir;
    private final String safeName;
    private final String accountId;
    private final String sha256;

    public SpooledHeadTask(String accountId, String subDir, String name, String sha256) {
        this.subDir = subDir;
        // Backslash, slash, colon, asterisk, question mark, double quote, less-than, greater-than
        // and pipe each become an underscore, so a:b/c.txt becomes a_b_c.txt.
        this.safeName = name.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "_");
        this.accountId = accountId;
        this.sha256 = sha256;
    }

    @Override
    public final TaskResult execute() {
        StringBuilder builder = new StringBuilder();
        builder.append("/spooled");
        String dir = this.subDir;
        // An empty subDir builds /spooled/ plus the account name plus /filesync/ plus the name;
        // any other value is appended right after /spooled, so /docs gives /spooled/docs/ plus the
        // name.
        if ("".equals(dir)) {
            builder.append('/');
            builder.append(SyncCache.getInstance().getAccountName());
            builder.append("/filesync/");
            String name = this.safeName;
            builder.append(name);
        } else {
            builder.append(dir);
            builder.append('/');
            String name = this.safeName;
            builder.append(name);
        }
        Request.Builder request = newHttpRequest(RestClient.buildShareUrl(builder.toString()));
        request.method("HEAD", null);
        RestClient.addCommonHeaders(request);
        String id = this.accountId;
        // accountId is what is passed as the authorization value.
        RestClient.addAuthHeader(request, id);
        request.header("X-Upload-SHA256", this.sha256);
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 43;
    }

    @Override
    protected final TaskResult parseSuccess(Response response) {
        // A missing Content-Length counts as 0. A hash header that differs from sha256 gives code
        // 7, and a missing header differs unless sha256 is null; only a match yields the length.
        String lengthHeader = response.header("Content-Length", null);
        long length = lengthHeader == null ? 0 : Long.parseLong(lengthHeader);
        String hashHeader = response.header("X-Upload-SHA256", null);
        String hash = this.sha256;
        boolean equals = TextUtils.equals(hashHeader, hash);
        if (!equals) {
            return new TaskResult(7);
        } else {
            return new UploadVerifiedResult(length);
        }
    }
}
