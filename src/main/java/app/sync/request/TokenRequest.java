package app.sync.request;

import java.io.IOException;

import app.bodies.RequestBodies;
import app.http.HttpBody;
import app.http.HttpResponse;
import app.http.RequestBuilder;
import app.response.ResponseUtils;
import sync.cache.SyncCache;
import app.sync.result.TaskResult;
import app.sync.result.TokenResult;

import net.evvotec.sync.restclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges an access token for a new one at the v3.0 auth endpoint.
 */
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
        // Example: an authPath of "/auth" gives "/auth/v3.0/token".
        StringBuilder tokenRequestPathBuilder = new StringBuilder().append(RestClient.authPath);

        tokenRequestPathBuilder.append('/');
        tokenRequestPathBuilder.append("v3.0");
        tokenRequestPathBuilder.append('/');
        tokenRequestPathBuilder.append("token");

        String path = RestClient.createUri(RestClient.authScheme, RestClient.authHost, tokenRequestPathBuilder.toString(), null).toString();
        RequestBuilder request = newHttpRequest(path);

        JSONObject jsonObject = new JSONObject();
        // The client id sent is the cached sync URL.
        jsonObject.put("client_id", SyncCache.getInstance().getSyncUrl());

        String data = jsonObject.toString();
        HttpBody body = RequestBodies.create(JSON_MEDIA_TYPE, data);
        request.method("POST", body);

        RestClient.addCommonHeaders(request);

        request.addHeader("Content-Type", "application/json; charset=utf-8");
        // The bearer header is set by hand, not via addAuthHeader, so the header that helper would
        // add is not used here.
        request.addHeader("Authorization", "Bearer " + this.accessToken);
        request.addHeader("X-Customization-ID", customizationId);
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(HttpResponse response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        } else {
            String result = ResponseUtils.readBody(response);
            if (result.length() == 0) {
                return new TaskResult(7);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                String accessToken = jsonObject.getString("access_token");
                // expires_in is read only so that a response missing it throws; the value is
                // dropped.
                jsonObject.getLong("expires_in");
                return new TokenResult(accessToken);
            }
        }
    }
}
