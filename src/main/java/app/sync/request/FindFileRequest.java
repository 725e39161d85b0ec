/*
 * Finds a file's id from its owner path: a GET to the user's /files URL with an owner_path query,
 * whose JSON answer is reduced to the id of the first item. WeblinkRequest uses it to resolve an
 * id before building its permissions URL.
 */
package app.sync.request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;
import utils.ResponseUtils;
import results.ResultWithId;
import results.TaskResult;

import net.evvotec.sync.restclient.RestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FindFileRequest extends ApiRequest {
    private final String accessToken;
    private final String ownerPath;

    public FindFileRequest(String accessToken, String ownerPath) {
        this.ownerPath = ownerPath;
        this.accessToken = accessToken;
    }

    @Override
    public final int getResultCode() {
        return 59;
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException {
        Request.Builder request = newHttpRequest(buildFindUrl());
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, accessToken);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        } else {
            String result = ResponseUtils.readBody(response);
            // An absent or empty body gives code 7 rather than a JSON parse error.
            if (result.length() == 0) {
                return new TaskResult(7);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray items = jsonObject.optJSONArray("items");
                // Only the first item is read, even when several match, and optString gives a
                // default instead of throwing when id is missing.
                if (items != null && items.length() > 0) {
                    JSONObject item = items.optJSONObject(0);
                    if (item != null) {
                        return new ResultWithId(0, item.optString("id"));
                    }
                }
                // No items, or a first item that is not an object, gives code 15, the same code
                // parseResponse uses for a 404.
                return new ResultWithId(15, null);
            }
        }
    }

    public final String buildFindUrl() throws UnsupportedEncodingException {
        // The map holds a single parameter, so the query is just owner_path with the path encoded
        // by RestClient.
        Map<String, String> researchParams = new HashMap<>();
        researchParams.put("owner_path", ownerPath);
        StringBuilder researchUrlBuilder = new StringBuilder(RestClient.buildUserUrl("/files"));
        researchUrlBuilder.append("?").append(RestClient.toEncodedQueryString(researchParams));
        return researchUrlBuilder.toString();
    }
}
