/*
 * Immutable set of service base URLs, read from and written back to a flat JSON object with
 * snake_case keys. fromJson requires the auth, storage, KMS, web app and metadata keys and treats
 * the other five as optional, toJson writes all ten, and hasRequiredUrls checks that four of them
 * are non-empty.
 */
package storage.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a collection of service URLs
 */
public final class ServiceEndpoints implements Serializable {
    private final String authServiceUrl;
    private final String dataServiceUrl;
    private final String diagnosticServiceUrl;
    private final String kmsUrl;
    private final String messageBusUrl;
    private final String metadataServiceUrl;
    private final String onedriveServiceUrl;
    private final String storageServiceUrl;
    private final String updateServiceUrl;
    private final String webAppUrl;

    public ServiceEndpoints(String authServiceUrl, String storageServiceUrl, String kmsUrl, String webAppUrl, String metadataServiceUrl, String dataServiceUrl) {
        // Fills the remaining four URLs with empty strings.
        this(authServiceUrl, storageServiceUrl, kmsUrl, webAppUrl, metadataServiceUrl, dataServiceUrl, "", "", "", "");
    }

    public static ServiceEndpoints fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when any of the first five keys is absent; optString
        // yields an empty string for the other five, so an object with only the required keys
        // still parses.
        return new ServiceEndpoints(json.getString("auth_service_url"), json.getString("storage_service_url"), json.getString("kms_url"), json.getString("web_app_url"), json.getString("metadata_service_url"), json.optString("data_service_url"), json.optString("update_service_url"), json.optString("diagnostic_service_url"), json.optString("message_bus_url"), json.optString("onedrive_service_url"));
    }

    public final String getAuthServiceUrl() {
        return this.authServiceUrl;
    }

    public final String getDataServiceUrl() {
        return this.dataServiceUrl;
    }

    public final String getKmsUrl() {
        return this.kmsUrl;
    }

    public final String getMetadataServiceUrl() {
        return this.metadataServiceUrl;
    }

    public final String getStorageServiceUrl() {
        return this.storageServiceUrl;
    }

    public final String getWebAppUrl() {
        return this.webAppUrl;
    }

    /**
     * The message bus URL is optional here, as it is for the JSON reader, so data lacking it still
     * passes this check.
     */
    public final boolean hasRequiredUrls() {
        // A null or empty storage, KMS, web app or auth URL fails; the metadata and data URLs are
        // not checked.
        if (TextUtils.isEmpty(this.storageServiceUrl) || TextUtils.isEmpty(this.kmsUrl) || TextUtils.isEmpty(this.webAppUrl) || TextUtils.isEmpty(this.authServiceUrl)) {
            return false;
        }
        return true;
    }

    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // output, and fromJson then fails if it is a required one.
            json.put("auth_service_url", this.authServiceUrl);
            json.put("storage_service_url", this.storageServiceUrl);
            json.put("kms_url", this.kmsUrl);
            json.put("web_app_url", this.webAppUrl);
            json.put("metadata_service_url", this.metadataServiceUrl);
            json.put("data_service_url", this.dataServiceUrl);
            json.put("update_service_url", this.updateServiceUrl);
            json.put("diagnostic_service_url", this.diagnosticServiceUrl);
            json.put("message_bus_url", this.messageBusUrl);
            json.put("onedrive_service_url", this.onedriveServiceUrl);
        } catch (JSONException e) {
            // On a failing put the exception is printed and the object built so far is still
            // serialized.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Stores each argument unchanged, with no null or format checks.
     */
    public ServiceEndpoints(String authServiceUrl, String storageServiceUrl, String kmsUrl, String webAppUrl, String metadataServiceUrl, String dataServiceUrl, String updateServiceUrl, String diagnosticServiceUrl, String messageBusUrl, String onedriveServiceUrl) {
        this.authServiceUrl = authServiceUrl;
        this.metadataServiceUrl = metadataServiceUrl;
        this.kmsUrl = kmsUrl;
        this.dataServiceUrl = dataServiceUrl;
        this.webAppUrl = webAppUrl;
        this.storageServiceUrl = storageServiceUrl;
        this.updateServiceUrl = updateServiceUrl;
        this.diagnosticServiceUrl = diagnosticServiceUrl;
        this.messageBusUrl = messageBusUrl;
        this.onedriveServiceUrl = onedriveServiceUrl;
    }
}
