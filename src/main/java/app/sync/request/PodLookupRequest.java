/*
 * Looks up the service pod for an account. On success it stores the pod id in SyncPrefs and
 * applies the returned endpoints to RestClient, so later requests reach that pod. Instances come
 * only from forPod, which sets the pod id; the user id field is fixed at null.
 */
package app.sync.request;

import android.text.TextUtils;

import androidx.core.util.SyncPrefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Request;
import utils.ResponseUtils;
import results.PodResult;
import results.TaskResult;
import validation.EmailValidator;
import net.evvotec.sync.restclient.RestClient;
import storage.model.ServiceEndpoints;

public final class PodLookupRequest extends ApiRequest {
    private PodLookupRequest(String podId) {
        this.podId = podId;
    }

    public static PodLookupRequest forPod(String podId) {
        return new PodLookupRequest(podId);
    }

    @Override
    public final TaskResult execute() {
        String userId = this.userId;
        boolean noUserId = TextUtils.isEmpty(userId);
        String podId = this.podId;
        // Returns code 15 before any network call when neither id is set, or when a user id is set
        // but is not a valid email.
        if ((noUserId && TextUtils.isEmpty(podId)) || (!TextUtils.isEmpty(userId) && !EmailValidator.isValid(userId))) {
            return new TaskResult(15);
        }
        // Looks the pod up by user when a user id is set, otherwise by pod id
        Request.Builder request = ApiRequest.newHttpRequest(userId != null ? "https://auth.datahub.example/locator/v1.0/users/" + RestClient.normalizeEncoding(userId) : "https://auth.datahub.example/locator/v1.0/pods/" + RestClient.normalizeEncoding(podId));
        request.method("GET", null);
        RestClient.addCommonHeaders(request);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        request.addHeader("X-Customization-ID", "CUSTOMIZATION_ID");
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 56;
    }

    @Override
    protected final TaskResult parseSuccess(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        }
        String body = ResponseUtils.readBody(response);
        if (body.length() == 0) {
            return new TaskResult(7);
        }
        // Expects a top-level pod object carrying id and the endpoint fields; org.json throws
        // JSONException if either key is missing.
        JSONObject podJson = new JSONObject(body).getJSONObject("pod");
        String id = podJson.getString("id");
        ServiceEndpoints endpoints = ServiceEndpoints.fromJson(podJson);
        // The endpoints are applied to the running RestClient and also saved in SyncPrefs along
        // with the pod id.
        SyncPrefs.setPodId(id);
        RestClient.applyConfig(endpoints);
        SyncPrefs.setServiceEndpoints(endpoints);
        return new PodResult(endpoints);
    }

    private final String podId;
    private final String userId = null;
}
