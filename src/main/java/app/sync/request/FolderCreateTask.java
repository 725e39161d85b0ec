/*
 * Creates a folder on the server with a PUT of an empty JSON body to the folder share URL. Two
 * values of the X-Error-Code header are turned into specific result codes.
 */
package app.sync.request;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import net.evvotec.sync.restclient.RestClient;
import results.TaskResult;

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
        Request.Builder request = ApiRequest.newHttpRequest(shareUrl);
        RequestBody body = RequestBody.create("", JSON_MEDIA_TYPE);
        request.method("PUT", body);
        RestClient.addCommonHeaders(request);

        String token = this.token;
        RestClient.addAuthHeader(request, token);
        return send(request.build());
    }

    @Override
    protected TaskResult handleError(Response response) {
        // The header is matched by substring: InvalidName is tested first and gives 11, and
        // MissingParentFolder gives 15. A missing header or any other value falls through to
        // ApiRequest's default handling.
        String errorCode = response.header("X-Error-Code", null);
        if (errorCode != null) {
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
