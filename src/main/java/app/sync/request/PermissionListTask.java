/*
 * Loads the permission list from /permission2 and feeds each entry to
 * ContactParser.parsePermission, optionally clearing the cached permission data and listeners
 * first.
 */
package app.sync.request;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.cache.SyncCache;
import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import parse.ContactParser;
import results.TaskResult;
import utils.ResponseUtils;

public final class PermissionListTask extends ApiRequest {

    private final String token;
    private final boolean clearCache;

    public PermissionListTask(String token, boolean clearCache) {
        this.token = token;
        this.clearCache = clearCache;
    }

    @Override
    public int getResultCode() {
        return 6;
    }

    @Override
    public TaskResult execute() {
        String path = "/permission2";
        String url = RestClient.buildShareUrl(path);
        Request.Builder request = ApiRequest.newHttpRequest(url);
        RestClient.addCommonHeaders(request);
        String token = this.token;
        // Without a token, the request goes out with no auth header.
        if (token != null) {
            RestClient.addAuthHeader(request, token);
        }
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected TaskResult parseSuccess(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        }
        String readBody = ResponseUtils.readBody(response);
        if (readBody.length() == 0) {
            return new TaskResult(7);
        }
        StringBuilder builder = new StringBuilder("{").append("Result:").append(readBody).append("}");
        JSONObject jsonObject = new JSONObject(builder.toString());
        boolean clear = clearCache;
        // Clearing happens only after the body has parsed as JSON, but before the Result array is
        // read. A failure from this point on leaves the cache cleared and only partly refilled.
        if (clear) {
            SyncCache.getInstance().clearData();
            SyncCache.getInstance().clearListeners();
        }
        JSONArray array = jsonObject.getJSONArray("Result");

        int count = 0;
        while (count < array.length()) {
            JSONObject permissionObj = array.getJSONObject(count);
            // The clear flag is also passed to each parsePermission call, with an empty string as
            // the second argument.
            ContactParser.parsePermission(permissionObj, "", clear);
            ++count;
        }
        return new TaskResult(0);
    }
}
