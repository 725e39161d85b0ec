/*
 * Creates a link to targetPath inside the filesync root in two steps. First an
 * AvailableNameRequest asks for a free name based on the target's file name. Then a PUT with the
 * JSON body {"target_path": targetPath} goes to the share URL for "/link" plus that name. When the
 * name lookup returns a non-zero code, that result is returned and no PUT is made.
 */
package app.sync.request;

import okhttp3.RequestBody;
import okhttp3.Request;
import paths.PathUtils;
import results.NameResult;
import results.TaskResult;

import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateLinkRequest extends ApiRequest {
    private final String token;
    private final String targetPath;

    public CreateLinkRequest(String token, String targetPath) {
        this.token = token;
        this.targetPath = targetPath;
    }

    @Override
    public final int getResultCode() {
        return 35;
    }

    @Override
    public final TaskResult execute() throws JSONException {
        TaskResult result;
        String fileName = PathUtils.getName(targetPath);
        String syncRoot = PathUtils.getRootPath("filesync");
        String destPath = PathUtils.join(null, syncRoot, fileName);
        AvailableNameRequest nameRequest = new AvailableNameRequest(token, destPath, "link");
        result = RequestExecutorService.executeRequest(nameRequest);
        if (result.getCode() == 0) {
            // The link path is the joined root and free name with "/link" in front, and the share
            // URL is built from that whole prefixed path.
            String linkTarget = "/link" + PathUtils.join(null, syncRoot, ((NameResult) result).getName());
            JSONObject requestData = new JSONObject();
            requestData.put("target_path", targetPath);
            String data = requestData.toString();
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, data);
            Request.Builder request = newHttpRequest(RestClient.buildShareUrl(linkTarget));
            request.method("PUT", body);
            RestClient.addCommonHeaders(request);
            RestClient.addAuthHeader(request, token);
            result = send(request.build());
        }
        return result;
    }
}
