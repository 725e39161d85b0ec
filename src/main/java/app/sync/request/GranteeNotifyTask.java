/*
 * Marks a permission as notified to its grantee by sending a PATCH with the JSON body
 * is_grantee_notified set to true, with the current account name as the grantee query parameter
 * and the given token as authorization; the result of send is returned.
 */
package app.sync.request;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import okhttp3.RequestBody;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import results.TaskResult;
import sync.cache.SyncCache;

public final class GranteeNotifyTask extends ApiRequest {
    private final String authToken;
    private final String permissionId;

    public GranteeNotifyTask(String authToken, String permissionId) {
        this.authToken = authToken;
        this.permissionId = permissionId;
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException, JSONException {
        HashMap<String, String> queryMap = new HashMap<>();
        SyncCache accountManager = SyncCache.getInstance();
        String grantee = accountManager.getAccountName();
        queryMap.put("grantee", grantee);
        String queryString = RestClient.toEncodedQueryString(queryMap);
        // permissionId is appended directly after /permission with no separator added, so an id of
        // /42 gives /permission/42.
        String path = "/permission" + this.permissionId;
        String url = RestClient.buildShareUri(path, queryString).toString();
        Request.Builder request = newHttpRequest(url);

        JSONObject json = new JSONObject();
        boolean value = true;
        json.put("is_grantee_notified", value);
        String jsonText = json.toString();

        request.method("PATCH", RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonText));
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, this.authToken);

        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 33;
    }
}
