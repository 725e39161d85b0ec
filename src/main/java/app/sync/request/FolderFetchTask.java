/*
 * Requests a folder from the share API at /folder plus the given path, with common headers, the
 * token as auth header and a JSON content type; ApiRequest's default handling processes the
 * response.
 */
package app.sync.request;

import okhttp3.Request;
import net.evvotec.sync.restclient.RestClient;
import results.TaskResult;

public final class FolderFetchTask extends ApiRequest {

    private final String token;
    private final String folderPath;

    public FolderFetchTask(String token, String path) {
        this.token = token;
        this.folderPath = path;
    }

    @Override
    public int getResultCode() {
        return 1;
    }

    @Override
    public TaskResult execute() {
        String path = folderPath;
        String folderPathUrl = "/folder" + path;
        String shareUrl = RestClient.buildShareUrl(folderPathUrl);
        Request.Builder request = ApiRequest.newHttpRequest(shareUrl);
        RestClient.addCommonHeaders(request);
        String authToken = token;
        RestClient.addAuthHeader(request, authToken);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }
}
