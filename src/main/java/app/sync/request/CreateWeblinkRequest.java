/*
 * Creates a web link permission on a file by POSTing a JSON body to the file's
 * explicit_permissions URL, then turns the JSON reply into a WeblinkResult. getPath first runs a
 * FindFileRequest to resolve the file id, so execute makes two network calls in sequence. A
 * "PolicyDisabled" error header maps to code 33, and other errors go to the base class.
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

public final class CreateWeblinkRequest extends ApiRequest {
    private final long expirationDate;
    private final String fileId;
    private final String password;
    /**
     * Fixed at 1; PolicyLevel.nameOf turns it into the "level" string.
     */
    private final int level = 1;
    private final String token;

    public CreateWeblinkRequest(long expirationDate, String token, String fileId, String password) {
        this.fileId = fileId;
        this.token = token;
        this.password = password;
        this.expirationDate = expirationDate;
    }

    /**
     * Adds "password" only when non-empty and "expiration_date" only when positive, so an
     * expiration of 0 creates a link without expiry.
     */
    private RequestBody buildBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "weblink");
        json.put("level", android.support.v4.media.PolicyLevel.nameOf(this.level));
        String password = this.password;
        if (!TextUtils.isEmpty(password)) {
            json.put("password", password);
        }
        long expiration = this.expirationDate;
        if (expiration > 0) {
            json.put("expiration_date", ResponseUtils.formatDate(expiration));
        }
        String jsonString = json.toString();
        return RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonString);
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException, JSONException {
        Request.Builder request = ApiRequest.newHttpRequest(getPath());
        request.method("POST", buildBody());
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, this.token);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 53;
    }

    /**
     * Uses the id from FindFileRequest when it succeeds with a ResultWithId, otherwise the
     * URL-encoded fileId. Either way the result has the form /files/<id>/explicit_permissions.
     */
    public final String getPath() throws UnsupportedEncodingException {
        Object id;
        Character slash = Character.valueOf('/');
        String fileId = this.fileId;
        TaskResult task = new FindFileRequest(this.token, fileId).execute();
        if (task.getCode() == 0 && (task instanceof ResultWithId)) {
            id = ((ResultWithId) task).getId();
        } else {
            id = ResponseUtils.encode(fileId);
        }
        return RestClient.buildUserUrl("/files", slash, id, "/explicit_permissions");
    }

    @Override
    protected final TaskResult handleError(Response httpResponse) {
        String header = httpResponse.header("X-Error-Code", null);
        // The header must equal "PolicyDisabled" exactly; a value merely containing it falls
        // through to the base class.
        return (header == null || !TextUtils.equals(header, "PolicyDisabled")) ? super.handleError(httpResponse) : new TaskResult(33);
    }

    @Override
    protected final TaskResult parseSuccess(Response httpResponse) throws IOException, JSONException {
        // A missing or empty body gives code 7. "id" and "level" are required and getString throws
        // JSONException if either is absent, while optString turns the other fields into empty
        // strings.
        if (httpResponse.body() != null) {
            String body = ResponseUtils.readBody(httpResponse);
            if (body.length() == 0) {
                return new TaskResult(7);
            }
            JSONObject json = new JSONObject(body);
            return new WeblinkResult(json.getString("id"), json.optString("password"), json.getString("level"), json.optString("expiration_date"), json.optString("creation_date"));
        }
        return new TaskResult(7);
    }
}
