/*
 * Deletes one explicit permission for a user with a DELETE request to a user-API URL built from
 * /files, the user's id, /explicit_permissions and the method.
 */
package app.sync.request;

import java.io.UnsupportedEncodingException;

import okhttp3.Request;
import okhttp3.internal.Util;
import net.evvotec.sync.restclient.RestClient;
import results.ResultWithId;
import results.TaskResult;
import utils.ResponseUtils;

public final class PermissionDeleteTask extends ApiRequest {

    private final String method;
    private final String userId;
    private final String token;

    public PermissionDeleteTask(String token, String userId, String method) {
        this.method = method;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public int getResultCode() {
        return 55;
    }

    @Override
    public TaskResult execute() throws UnsupportedEncodingException {
        // buildUrl performs a network lookup itself, so building the URL already costs one request
        // before the DELETE is sent.
        String url = buildUrl();
        Request.Builder request = ApiRequest.newHttpRequest(url);
        request.method("DELETE", Util.EMPTY_REQUEST);
        RestClient.addCommonHeaders(request);

        String authToken = token;
        RestClient.addAuthHeader(request, authToken);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    public String buildUrl() throws UnsupportedEncodingException {
        Object[] urlParts = new Object[6];
        urlParts[0] = "/files";
        urlParts[1] = '/';

        String userId = this.userId;
        // FindFileRequest is run directly, not through RequestExecutorService. Its id is used only
        // when it returns code 0 as a ResultWithId; otherwise the user id is passed through
        // ResponseUtils.encode and used instead.
        FindFileRequest findFileRequest = new FindFileRequest(token, userId);
        TaskResult taskResult = findFileRequest.execute();
        String userIdValue;
        int taskCode = taskResult.getCode();
        if (taskCode == 0 && taskResult instanceof ResultWithId) {
            ResultWithId idResult = (ResultWithId) taskResult;
            userIdValue = idResult.getId();
        } else {
            userIdValue = ResponseUtils.encode(userId);
        }
        urlParts[2] = userIdValue;
        urlParts[3] = "/explicit_permissions";
        urlParts[4] = '/';
        urlParts[5] = method;

        // The six parts are handed to RestClient.buildUserUrl in order.
        return RestClient.buildUserUrl(urlParts);
    }
}
