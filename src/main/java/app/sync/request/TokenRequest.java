/*
 * Exchanges a code for an access token with a POST to authPath plus "/v3.0/token" on the auth
 * host. The JSON body carries the sync URL as client_id, the constructor argument is the bearer
 * value, and the customization id is the fixed "ShareSync". parseSuccess returns the access_token
 * field as a TokenResult.
 */
package app.sync.request;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Request;
import utils.ResponseUtils;
import sync.cache.SyncCache;
import results.TaskResult;
import results.TokenResult;

import net.evvotec.sync.restclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRequest extends ApiRequest {
    private final String customizationId;
    private final String accessToken;

    public TokenRequest(String accessToken) {
        this.customizationId = "ShareSync";
        this.accessToken = accessToken;
    }

    @Override
    public final int getResultCode() {
        return 58;
    }

    @Override
    public final TaskResult execute() throws JSONException {
        // For example, an authPath of "/auth" gives the path "/auth/v3.0/token".
        StringBuilder tokenRequestPathBuilder = new StringBuilder().append(RestClient.authPath);

        tokenRequestPathBuilder.append('/');
        tokenRequestPathBuilder.append("v3.0");
        tokenRequestPathBuilder.append('/');
        tokenRequestPathBuilder.append("token");

        String path = RestClient.createUri(RestClient.authScheme, RestClient.authHost, tokenRequestPathBuilder.toString(), null).toString();
        Request.Builder request = newHttpRequest(path);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("client_id", SyncCache.getInstance().getSyncUrl());

        String data = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, data);
        request.method("POST", body);

        RestClient.addCommonHeaders(request);

        request.addHeader("Content-Type", "application/json; charset=utf-8");
        // SetupRequest passes its authorization code here, so that code is the bearer value.
        request.addHeader("Authorization", "Bearer " + this.accessToken);
        request.addHeader("X-Customization-ID", customizationId);
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        } else {
            String result = ResponseUtils.readBody(response);
            // An absent or empty body gives code 7.
            if (result.length() == 0) {
                return new TaskResult(7);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                String accessToken = jsonObject.getString("access_token");
                // expires_in is not kept, but getLong throws JSONException when it is missing or
                // not a number, so such an answer fails just like a missing access_token.
                jsonObject.getLong("expires_in");
                return new TokenResult(accessToken);
            }
        }
    }
}
