package app.sync.request;

import http.HttpRequest;
import http.HttpResponse;
import http.RequestBody2;
import net.evvotec.sync.restclient.RestClient;
import result.TaskResult;

/**
 * Creates a folder with a PUT that has an empty JSON body.
 */
public final class FolderCreateTask extends ApiRequest {

    private final String token;
    private final String folderPath;

    public FolderCreateTask(String token, String path) {
        this.token = token;
        this.folderPath = path;
    }

    @Override
    public int getResultCode() {
        return 2;
    }

    @Override
    public TaskResult execute() {
        String path = folderPath;
        String folderPathUrl = "/folder" + path;

        String shareUrl = RestClient.buildShareUrl(folderPathUrl);
        HttpRequest request = ApiRequest.newHttpRequest(shareUrl);
        RequestBody2 body = RequestBody2.create("", JSON_MEDIA_TYPE);
        request.setMethod("PUT", body);
        RestClient.addCommonHeaders(request);

        String token = this.token;
        RestClient.addAuthHeader(request, token);
        return send(request.build());
    }

    @Override
    protected TaskResult handleError(HttpResponse response) {
        String errorCode = response.getHeader("X-Error-Code", null);
        if (errorCode != null) {
            // The server error header is matched by substring; InvalidName maps to 11 and
            // MissingParentFolder to 15.
            boolean invalidName = errorCode.contains("InvalidName");

            if (invalidName) {
                return new TaskResult(11);
            }

            boolean missingParent = errorCode.contains("MissingParentFolder");
            if (missingParent) {
                return new TaskResult(15);
            }
        }
        return super.handleError(response);
    }
}
