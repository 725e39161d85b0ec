/*
 * Fetches the signed-in user's account from the "/user" endpoint and turns the JSON into an
 * AccountResult. The static helper runs this task synchronously through the request executor and,
 * on code 0, copies the value returned by getMode into the sync cache through setMode.
 */
package app.sync.request;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import org.json.JSONException;
import org.json.JSONObject;
import utils.ResponseUtils;
import results.AccountResult;
import results.TaskResult;
import sync.cache.SyncCache;

public final class FetchCurrentUserTask extends ApiRequest
{
    private final String token;

    public FetchCurrentUserTask(final String auth)
    {
        token = auth;
    }

    @Override
    public final int getResultCode()
    {
        return 29;
    }
    @Override
    public final TaskResult execute()
    {
        final Request.Builder request = newHttpRequest(RestClient.buildShareUrl("/user"));
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, token);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(final Response response) throws IOException, JSONException
    {
        // A missing or empty body yields code 7 rather than a parse error.
        if (response.body() == null) return new TaskResult(7);
        final String json = ResponseUtils.readBody(response);
        if (json.length() == 0) return new TaskResult(7);

        final JSONObject jo = new JSONObject(json);
        // Each of these keys is required: getString and getLong throw JSONException when one is
        // missing, and that exception leaves this method.
        String userId = jo.getString("identity");
        long orgId = jo.getLong("organization_id");
        String displayName = jo.getString("display_name");
        String userName = jo.getString("email");
        String rsaKeyId = jo.getString("default_key_id");
        // default_key_id arrives as a string and must hold a decimal int, for example "42", or
        // Integer.parseInt throws NumberFormatException.
        TaskResult result = new AccountResult(userId, orgId, displayName, userName, Integer.parseInt(rsaKeyId));
        return result;
    }

    static void refreshOrganizationId(final String auth)
    {
        final TaskResult result = RequestExecutorService.executeRequest(new FetchCurrentUserTask(auth));
        // Any non-zero code leaves the cached value untouched.
        if (result.getCode() == 0)
        {
            final int orgId = ((AccountResult)result).getMode();
            SyncCache.getInstance().setMode(orgId);
        }
    }
}
