/*
 * Loads the grantees of a path with a GET to the permission endpoint and returns them as
 * SharedUser entries sorted by grantee display name, descending. parseSuccess parses each item
 * through ContactParser and skips items it returns null for. It then appends an owner built from
 * the stored account data when none of the parsed users has the owner level.
 */
package app.sync.request;

import storage.model.SharedUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import net.evvotec.sync.restclient.RestClient;

import utils.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parse.ContactParser;
import sharing.PermissionLevel;
import results.PermissionListResult;
import results.TaskResult;

public final class PermissionListRequest extends ApiRequest {
    private final String authToken;
    private final String path;
    /**
     * page and pageSize are fixed, so only the first 100 entries are ever requested.
     */
    private final int page = 1;
    private final int pageSize = 100;

    public PermissionListRequest(String authToken, String path) {
        this.authToken = authToken;
        this.path = path;
    }

    private String buildQuery() throws UnsupportedEncodingException {
        HashMap hashMap = new HashMap();
        hashMap.put("page_number", String.valueOf(this.page));
        hashMap.put("page_size", String.valueOf(this.pageSize));
        hashMap.put("sort_by", "grantee_display_name");
        hashMap.put("sort_type", "desc");
        return RestClient.toEncodedQueryString(hashMap);
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException {
        okhttp3.Request.Builder clientJavaRequest = newHttpRequest(RestClient.buildShareUri("/permission3" + this.path, buildQuery()).toString());
        clientJavaRequest.method("GET", null);
        RestClient.addCommonHeaders(clientJavaRequest);
        RestClient.addAuthHeader(clientJavaRequest, this.authToken);
        clientJavaRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(clientJavaRequest.build());
    }

    @Override
    public final int getResultCode() {
        return 44;
    }

    @Override
    protected final TaskResult parseSuccess(okhttp3.Response httpResponse) throws IOException, JSONException {
        boolean hasOwner = false;
        // A missing or empty body gives code 7 instead of a parse failure.
        if (httpResponse.body() == null) {
            return new TaskResult(7);
        }
        String body = ResponseUtils.readBody(httpResponse);
        if (body.length() == 0) {
            return new TaskResult(7);
        }
        // The body is wrapped under an unquoted Result key, which org.json accepts, and is
        // unwrapped again on the next lines. Result must then hold an object with an items array,
        // or a JSONException leaves this method.
        JSONObject jSONObject = new JSONObject("{Result:" + body + "}");
        ArrayList arrayList = new ArrayList();
        JSONArray jSONArray = jSONObject.getJSONObject("Result").getJSONArray("items");
        for (int i = 0; i < jSONArray.length(); i++) {
            SharedUser user = ContactParser.parseSharedUser(jSONArray.getJSONObject(i));
            if (user != null) {
                // Any parsed user with the owner level is enough to suppress the added owner.
                if (user.getPermission() == PermissionLevel.PERMISSION_OWNER) {
                    hasOwner = true;
                }
                arrayList.add(user);
            }
        }
        // The owner is added from the stored account data when the server list lacks one
        if (!hasOwner) {
            String identity = androidx.core.util.SyncPrefs.getAccountId();
            String displayName = androidx.core.util.SyncPrefs.getAccountName();
            SharedUser sharedUser = new SharedUser(identity, displayName);
            sharedUser.setPermission(PermissionLevel.PERMISSION_OWNER);
            sharedUser.setEmail(androidx.core.util.SyncPrefs.getUserEmail());
            // The added owner goes to the end of the list, after the server's sorted entries.
            arrayList.add(sharedUser);
        }
        return new PermissionListResult(arrayList);
    }
}
