/*
 * Sends the device's client description to the server as a JSON PUT under the client id, and skips
 * the call when the same JSON is already registered. execute builds the payload and compares it
 * with the one stored in preferences. Only parseSuccess, which runs after a successful send,
 * stores the new payload and push id. A failed send therefore leaves the old values in place, and
 * the next call tries again.
 */
package app.sync.request;

import android.text.TextUtils;

import net.evvotec.sync.restclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import results.TaskResult;

public final class ClientRegistrationRequest extends ApiRequest {
    private final String clientId;
    private final String clientType;
    private final String deviceModel;

    private final String deviceName;
    /**
     * Set by execute and read by parseSuccess, so it always holds the payload of the request whose
     * response is being handled.
     */
    private String payload;
    private final String pushId;

    private final String token;
    private final String version;

    private final String osType = "android";

    private final String osVersion;
    private final int apiLevel;

    public ClientRegistrationRequest(String token, String clientId, String version, String deviceName, String deviceModel, String osVersion, int apiLevel, String pushId) {
        this.token = token;
        this.clientId = clientId;
        this.clientType = "Sync-AndroidApp";
        this.version = version;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        this.pushId = pushId;
    }

    /**
     * The API level and the optional push id sit in a nested details object. An empty or null push
     * id leaves the device_push_id key out, so registrations with and without a token produce
     * different payloads and are not treated as duplicates.
     */
    private static String buildDeviceJson(String type, String version, String deviceName, String deviceModel, String osType, String osVersion, int apiLevel, String pushId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("type", type);
        jSONObject.put("version", version);
        jSONObject.put("device_name", deviceName);
        jSONObject.put("device_model", deviceModel);
        jSONObject.put("os_type", osType);
        jSONObject.put("os_version", osVersion);
        JSONObject details = new JSONObject();
        details.put("api_level", apiLevel);
        if (!TextUtils.isEmpty(pushId)) {
            details.put("device_push_id", pushId);
        }
        jSONObject.put("details", details);
        return jSONObject.toString();
    }

    @Override
    public final TaskResult execute() throws JSONException {
        String clientType = this.clientType;
        String version = this.version;
        String deviceName = this.deviceName;
        String deviceModel = this.deviceModel;
        // The payload must be built before the comparison below, because the stored value is the
        // exact string sent last time.
        this.payload = buildDeviceJson(clientType, version, deviceName, deviceModel, this.osType, this.osVersion, this.apiLevel, this.pushId);
        // Nothing to send when the same payload was already registered
        if (this.payload.equals(androidx.core.util.SyncPrefs.getRegistrationPayload())) {
            return new TaskResult(0);
        }
        okhttp3.Request.Builder clientJavaRequest = newHttpRequest(RestClient.buildShareUrl("/client/" + this.clientId));
        clientJavaRequest.method("PUT", okhttp3.RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, this.payload));
        RestClient.addCommonHeaders(clientJavaRequest);
        RestClient.addAuthHeader(clientJavaRequest, this.token);
        clientJavaRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(clientJavaRequest.build());
    }

    @Override
    public final int getResultCode() {
        return 27;
    }

    @Override
    protected final TaskResult parseSuccess(okhttp3.Response httpResponse) {
        androidx.core.util.SyncPrefs.setRegistrationPayload(this.payload);
        // The stored push token becomes the id that was sent, even when that id was empty.
        androidx.core.util.SyncPrefs.setFcmToken(this.pushId);
        return new TaskResult(0);
    }
}
