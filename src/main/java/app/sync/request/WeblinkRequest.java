/*
 * Looks up an existing weblink for a file. Building the URL first runs a FindFileRequest to turn
 * the file id into a server id. A GET then reads the file's explicit permissions, and parseSuccess
 * picks the first weblink entry at the level named for level 1.
 */
package app.sync.request;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Response;
import okhttp3.Request;
import utils.ResponseUtils;
import results.ResultWithId;
import results.TaskResult;
import results.WeblinkResult;

import net.evvotec.sync.restclient.RestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeblinkRequest extends ApiRequest {
    private final String fileId;
    private final String accessToken;
    private final int level;

    public WeblinkRequest(String accessToken, String fileId) {
        this.level = 1;
        this.fileId = fileId;
        this.accessToken = accessToken;
    }

    @Override
    public final int getResultCode() {
        return 52;
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException {
        Request.Builder request = newHttpRequest(buildPermissionsUrl());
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

            if (result.length() == 0) {
                return new TaskResult(7);
            } else {
                JSONArray items = new JSONObject(result).optJSONArray("items");
                JSONObject entry;
                if (items != null) {
                    // The level string that entries must match comes from PolicyLevel.nameOf for
                    // the fixed level 1.
                    String weblinkString = android.support.v4.media.PolicyLevel.nameOf(this.level);

                    for (int i = 0; i < items.length(); ++i) {
                        entry = items.optJSONObject(i);

                        if (entry != null) {
                            String weblinkType = entry.optString("type");
                            String weblinkLevel = entry.optString("level");
                            // Entries that are not objects, or that have another type or level,
                            // are skipped, and the first match ends the loop.
                            if (TextUtils.equals(weblinkType, "weblink") && TextUtils.equals(weblinkLevel, weblinkString)) {
                                // id and level must be present, or getString throws JSONException;
                                // password and the dates fall back to defaults when absent.
                                String idString = entry.getString("id");
                                String password = entry.optString("password");
                                String levelString = entry.getString("level");
                                String expirationDate = entry.optString("expiration_date");
                                String creationDate = entry.optString("creation_date");
                                return new WeblinkResult(idString, password, levelString, expirationDate, creationDate);
                            }
                        }
                    }
                }
                // No items array, or no matching entry, gives an empty WeblinkResult rather than
                // an error code.
                return new WeblinkResult();
            }
        }
    }

    public final String buildPermissionsUrl() throws UnsupportedEncodingException {
        FindFileRequest fileRequest = new FindFileRequest(accessToken, fileId);
        // The lookup runs directly on the calling thread, not through RequestExecutorService, and
        // cancelling this request does not cancel the lookup.
        TaskResult result = fileRequest.execute();

        String fileParam;
        // If the lookup fails, the URL-encoded file id is used instead; for example, a lookup
        // answering 404 leads to /files/<encoded id>/explicit_permissions.
        if (result.getCode() == 0 && result instanceof ResultWithId) {
            fileParam = ((ResultWithId) result).getId();
        } else {
            fileParam = ResponseUtils.encode(fileId);
        }
        return RestClient.buildUserUrl("/files", '/', fileParam, "/explicit_permissions");
    }
}
