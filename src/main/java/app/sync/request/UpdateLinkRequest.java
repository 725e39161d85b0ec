/*
 * Changes the password and/or expiry of an existing web link by PATCHing a JSON body to
 * /files/<id>/explicit_permissions/<permissionId>. It first resolves the file id with a
 * FindFileRequest and reads the reply into a WeblinkResult as CreateWeblinkRequest does.
 * setAccessLevel, called before execute, picks which fields the body carries.
 */
package app.sync.request;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONException;
import org.json.JSONObject;
import utils.ResponseUtils;
import results.ResultWithId;
import results.TaskResult;
import results.WeblinkResult;

public final class UpdateLinkRequest extends ApiRequest {
    /**
     * 1 sends only the password, 2 only the expiration, and 3, the default, both; any other value
     * sends an empty object.
     */
    private int accessLevel = 3;
    private final long expirationDate;
    private final String fileId;
    private final String password;
    private final String permissionId;
    private final String token;

    public UpdateLinkRequest(long expirationDate, String token, String fileId, String permissionId, String password) {
        this.permissionId = permissionId;
        this.fileId = fileId;
        this.token = token;
        this.password = password;
        this.expirationDate = expirationDate;
    }

    /**
     * A null password is sent as "", and an expiration of 0 or less is sent as JSON null. For
     * example, level 2 with expiration 0 gives {"expiration_date":null}.
     */
    private RequestBody buildBody() throws JSONException {
        JSONObject json = new JSONObject();
        int level = this.accessLevel;
        if (level == 1 || level == 3) {
            String password = this.password;
            if (password == null) {
                password = "";
            }
            json.put("password", password);
        }
        int level1 = this.accessLevel;
        if (level1 == 2 || level1 == 3) {
            long expiration = this.expirationDate;
            if (expiration > 0) {
                json = json.put("expiration_date", ResponseUtils.formatDate(expiration));
            } else {
                json = json.put("expiration_date", JSONObject.NULL);
            }
        }
        String jsonString = json.toString();
        return RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonString);
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException, JSONException {
        Request.Builder request = ApiRequest.newHttpRequest(getPath());
        request.method("PATCH", buildBody());
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, this.token);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 54;
    }

    /**
     * Falls back to the URL-encoded fileId when the lookup fails or does not return a
     * ResultWithId.
     */
    public final String getPath() throws UnsupportedEncodingException {
        Object resultWithId;
        Character slash = Character.valueOf('/');
        String fileId = this.fileId;
        TaskResult task = new FindFileRequest(this.token, fileId).execute();
        if (task.getCode() == 0 && (task instanceof ResultWithId)) {
            resultWithId = ((ResultWithId) task).getId();
        } else {
            resultWithId = ResponseUtils.encode(fileId);
        }
        return RestClient.buildUserUrl("/files", slash, resultWithId, "/explicit_permissions", slash, this.permissionId);
    }

    @Override
    protected final TaskResult handleError(Response httpResponse) {
        // Only a header exactly equal to "PolicyDisabled" gives code 33.
        String header = httpResponse.header("X-Error-Code", null);
        return (header == null || !TextUtils.equals(header, "PolicyDisabled")) ? super.handleError(httpResponse) : new TaskResult(33);
    }

    @Override
    protected final TaskResult parseSuccess(Response httpResponse) throws IOException, JSONException {
        // No body or an empty body gives code 7, and a missing "id" or "level" makes getString
        // throw JSONException.
        if (httpResponse.body() == null) {
            return new TaskResult(7);
        }
        String body = ResponseUtils.readBody(httpResponse);
        if (body.length() == 0) {
            return new TaskResult(7);
        }
        JSONObject json = new JSONObject(body);
        return new WeblinkResult(json.getString("id"), json.optString("password"), json.getString("level"), json.optString("expiration_date"), json.optString("creation_date"));
    }

    public final void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }
}
