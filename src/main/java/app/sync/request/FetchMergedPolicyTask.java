/*
 * Fetches the merged sharing policy for this client and extracts the rule whose level matches the
 * fixed level 1. The URL is built from the cache's timestamp and sync URL values, with the final
 * "/merged_policy" segment wrapped in its own nested array. The first matching rule becomes a
 * PolicyResult. When no rule matches, or the rules array is absent, the result is a default policy
 * for level 1 with "none" restriction, zero expiration and no password.
 */
package app.sync.request;

import android.support.v4.media.PolicyLevel;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.ResponseUtils;
import results.PolicyResult;
import results.TaskResult;
import sync.cache.SyncCache;

public final class FetchMergedPolicyTask extends ApiRequest
{
    private final String token;
    /**
     * Fixed at 1, so every instance looks up the same policy level.
     */
    private final int level = 1;

    public FetchMergedPolicyTask(final String userToken)
    {
        token = userToken;
    }
    @Override
    public final int getResultCode()
    {
        return 51;
    }

    @Override
    public final TaskResult execute()
    {
        final Request.Builder request = newHttpRequest(RestClient.buildApiUri(new Object[] {"/v4.0", "/organizations/", SyncCache.getInstance().getTimestamp(), "/clients/", SyncCache.getInstance().getSyncUrl(), new Object[] {"/merged_policy"}}).toString());
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, token);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(final Response response) throws IOException, JSONException
    {
        if (response.body() == null) return new TaskResult(7);
        String json = ResponseUtils.readBody(response);
        if (json.length() == 0) return new TaskResult(7);

        final JSONObject root = new JSONObject(json);
        final JSONArray rules = root.optJSONArray("rules");
        if (rules != null)
        {
            for (int n = 0; n < rules.length(); n++)
            {
                final JSONObject rule = rules.optJSONObject(n);
                // Entries that are not objects or whose level text differs are skipped, and only
                // the first match is used; later matches are never read.
                if (rule != null && TextUtils.equals(rule.optString("level"), PolicyLevel.nameOf(level)))
                {
                    final String levelString = rule.getString("level");
                    // read but not used
                    rule.getBoolean("is_enabled");
                    // Once a rule matches, all of these fields are required, and a missing one
                    // throws JSONException instead of falling back to the default policy.
                    final boolean passwordRequired = rule.getBoolean("password_required");
                    final int maxExpiration = rule.getInt("max_expiration_period");
                    final String accessAllow = rule.getString("user_restriction");
                    return new PolicyResult(levelString, accessAllow, maxExpiration, passwordRequired);
                }
            }
        }
        // no rule for the requested level
        return new PolicyResult(PolicyLevel.nameOf(1), "none", 0, false);
    }
}
