/*
 * Fetches encryption key material from the key service. fetchKeyMaterial first looks in SyncCache,
 * and only on a miss runs a KeyRequest through RequestExecutorService, caching the material on
 * success. The request GETs kmsPath plus "/key/<keyId>" on the key service host. A keyId of 0 is
 * first replaced by the account mode from a FetchCurrentUserTask, which also refreshes the cached
 * account fields. parseSuccess returns the material field of the JSON body.
 */
package app.sync.request;

import java.io.IOException;

import androidx.core.util.Consumer;
import androidx.core.util.SyncPrefs;

import app.errors.ErrorCodeException;
import okhttp3.Request;
import okhttp3.Response;
import utils.ResponseUtils;
import sync.cache.SyncCache;
import results.AccountResult;
import results.KeyMaterialResult;
import results.TaskResult;

import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyRequest extends ApiRequest {
    private final String accessToken;
    /**
     * Not final because refreshSession can replace 0 with the account's mode.
     */
    private long keyId;

    public static final int DEFAULT_TYPE = 0;

    public KeyRequest(String accessToken, long keyId) {
        this.accessToken = accessToken;
        this.keyId = keyId;
    }

    @Override
    public final int getResultCode() {
        return 24;
    }
    
    /**
     * Returns the key material for `keyId` from the cache. On a cache miss the
     * key is requested from the server (after `send` has been given the request)
     * and the result is stored in the cache.
     */
    static String fetchKeyMaterial(int keyId, Consumer<KeyRequest> send) throws ErrorCodeException {
        SyncCache cache = SyncCache.getInstance();
        String keyMaterial = cache.getIdName(keyId);
        if (keyMaterial == null) {
            KeyRequest request = new KeyRequest(SyncPrefs.getAccessToken(), keyId);
            // The consumer sees the request before it runs, so a caller can keep hold of it, for
            // example to cancel it.
            send.accept(request);
            TaskResult keyTask = RequestExecutorService.executeRequest(request);
            switch (keyTask.getCode()) {
                case 0: {
                    keyMaterial = ((KeyMaterialResult) keyTask).getMaterial();
                    cache.putIdName(keyId, keyMaterial);
                    break;
                }
                default: {
                    // Codes 6, 12 and 13 abort with an ErrorCodeException; any other failure
                    // returns null and caches nothing, so the next call asks the server again.
                    switch (keyTask.getCode()) {
                        case 6:
                        case 12:
                        case 13:
                            throw new ErrorCodeException(keyTask.getCode(), keyTask.getMessage());
                    }
                    break;
                }
            }
        }
        return keyMaterial;
    }

    // If keyId is 0, then refresh the session before building url
    private void refreshSession() {
        TaskResult taskResult = RequestExecutorService.executeRequest(new FetchCurrentUserTask(accessToken));
        if (taskResult.getCode() == 0) {
            AccountResult account = (AccountResult) taskResult;
            SyncCache cache = SyncCache.getInstance();
            cache.setAccountId(account.getAccountId());
            cache.setAccountName(account.getAccountName());
            cache.setTimestamp(account.getTimestamp());
            cache.setMode(account.getMode());
            // If the account fetch fails, keyId stays 0 and the URL ends in /key/0.
            keyId = account.getMode();
        }
    }

    private Request buildRequest() {
        if (keyId == 0) {
            // if keyId is 0, then refresh the session/account
            refreshSession();
        }

        StringBuilder keyRequestPathBuilder = new StringBuilder().append(RestClient.kmsPath);
        StringBuilder subpathBuilder = new StringBuilder("/key");

        // append id
        subpathBuilder.append('/').append(keyId);

        String path = RestClient.createUri(RestClient.kmsScheme, RestClient.kmsHost,
                keyRequestPathBuilder.append(subpathBuilder).toString(), null).toString();
        Request.Builder request = newHttpRequest(path);
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, accessToken);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return request.build();
    }

    @Override
    public final TaskResult execute() {
        return send(buildRequest());
    }
    
    @Override
    protected final TaskResult parseSuccess(Response response) throws IOException, JSONException {
        // An absent or empty body gives code 7.
        if (response.body() == null) {
            return new TaskResult(7);
        } else {
            String result = ResponseUtils.readBody(response);
            if (result.length() == 0) {
                return new TaskResult(7);
            } else {
                JSONObject resultObject = new JSONObject(result);
                // The id and version values are not used, but getString throws JSONException when
                // either is missing, so such an answer fails.
                resultObject.getString("id");
                resultObject.getString("version");
                String material = resultObject.getString("material");
                return new KeyMaterialResult(material);
            }
        }
    }
}
