/*
 * Sends an authenticated DELETE that removes a sharing permission on the given path, optionally
 * limited to one grantee, and returns whatever the base send produces.
 */
package app.sync.request;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.internal.Util;
import net.evvotec.sync.restclient.RestClient;
import results.TaskResult;

public final class RevokePermissionTask extends ApiRequest
{
    private final String token;
    private final String path;
    private final String granteeId;

    public RevokePermissionTask(final String userToken, final String namePath, final String userId)
    {
        token = userToken;
        path = namePath;
        granteeId = userId;
    }
    @Override
    public final int getResultCode()
    {
        return 4;
    }
    @Override
    public final TaskResult execute() throws UnsupportedEncodingException
    {
        final Map<String, String> params = new HashMap<>();
        // Without a grantee the map stays empty and null is passed in place of a query, so the URL
        // carries no parameters.
        if (granteeId != null) params.put("grantee", granteeId);

        // The path is appended directly after "/permission", so a path such as "/docs/a" becomes
        // "/permission/docs/a".
        final Request.Builder request = newHttpRequest(RestClient.buildShareUri("/permission" + path, params.isEmpty() ? null : RestClient.toEncodedQueryString(params)).toString());
        request.method("DELETE", Util.EMPTY_REQUEST);
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, token);
        return send(request.build());
    }
}
