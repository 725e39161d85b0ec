/*
 * Grants one user a permission level on an item with a PUT of {"level": ...} to the share
 * permission URI, naming the user by identity or email in the query string. Errors saying the
 * permission already exists or is inherited map to code 31, which SetPermissionsRequest treats as
 * success. A success reply is not read and yields a PermissionResult with the requested level.
 */
package app.sync.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONException;
import org.json.JSONObject;
import results.PermissionResult;
import results.TaskResult;
import sharing.PermissionLevel;

public final class SetPermissionRequest extends ApiRequest {
    private final String email;
    private final String identity;
    private final String itemId;
    private final PermissionLevel permissionLevel;
    private final String token;

    public SetPermissionRequest(String token, String itemId, String identity, String email, PermissionLevel permissionLevel) {
        this.token = token;
        this.itemId = itemId;
        this.identity = identity;
        this.email = email;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException, JSONException {
        HashMap map = new HashMap();
        // Identity wins when both are set; if both are empty the query has no grantee parameter.
        String identity = this.identity;
        if (!TextUtils.isEmpty(identity)) {
            map.put("grantee_identity", identity);
        } else {
            String email = this.email;
            if (!TextUtils.isEmpty(email)) {
                map.put("grantee_email", email);
            }
        }
        Request.Builder request = ApiRequest.newHttpRequest(RestClient.buildShareUri("/permission" + this.itemId, RestClient.toEncodedQueryString(map)).toString());
        JSONObject json = new JSONObject();
        int ordinal = this.permissionLevel.ordinal();
        // Ordinal 0 sends "read", 1 "write", 3 "full_control" and 4 "owner"; any other ordinal,
        // such as 2, sends an empty string.
        json.put("level", ordinal != 0 ? ordinal != 1 ? ordinal != 3 ? ordinal != 4 ? "" : "owner" : "full_control" : "write" : "read");
        String string = json.toString();
        request.method("PUT", RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, string));
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, this.token);
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 45;
    }

    @Override
    protected final TaskResult handleError(Response httpResponse) {
        String header = httpResponse.header("X-Error-Code", null);
        if (header != null) {
            // These are substring checks, so any header value containing either text gives 31.
            if (header.contains("AlreadyExists")) {
                return new TaskResult(31);
            }
            if (header.contains("InheritedPermission")) {
                return new TaskResult(31);
            }
        }
        return super.handleError(httpResponse);
    }

    @Override
    protected final TaskResult parseSuccess(Response httpResponse) {
        return new PermissionResult(this.permissionLevel);
    }
}
