package androidx.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

import net.evvotec.sync.SyncAppManager;
import storage.model.ServiceEndpoints;

/**
 * The app's settings store over one SharedPreferences file: session token, device and push
 * registration, account, service endpoints, passcode lock, camera upload and first-run flags.
 */
public final class SyncPrefs {

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_REGISTRATION_PAYLOAD = "registration_payload";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_FAILED_ATTEMPTS = "passcode_failed_attempts";
    private static final String KEY_LOCK_TIMEOUT = "passcode_lock_timeout";
    private static final String KEY_SERVICE_ENDPOINTS = "service_endpoints";
    private static final String KEY_POD_ID = "pod_id";
    private static final String KEY_REMOTE_PATH = "remote_path";
    private static final String KEY_DEFAULT_HOST = "default_host";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_LAST_EMAIL = "last_entered_email";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT_TIMESTAMP = "account_timestamp";
    private static final String KEY_TOUR_DONE = "tour_done";
    /**
     * A prefix: the permission name is appended to give one flag per permission.
     */
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested_";
    // Keys also read and written directly by the camera upload code
    private static final String KEY_CAMERA_UPLOAD = "camera_upload_preference";
    private static final String KEY_CAMERA_FILE_TYPES = "camera_upload_file_types_preference";
    private static final String KEY_CAMERA_NETWORK = "camera_upload_network_type_preference";
    /**
     * Upper-case, unlike the other keys; it has to match the name the camera upload code uses
     * exactly.
     */
    private static final String KEY_CAMERA_LAST_DATE = "CAMERA_UPLOAD_LAST_DATE";

    /** Default passcode lock timeout: one minute. */
    private static final long DEFAULT_LOCK_TIMEOUT = 60000L;

    private SyncPrefs() {
    }

    public static SharedPreferences getPrefs() {
        final Context context = SyncAppManager.getAppContext();
        // Same file name as the default preferences of PreferenceManager, so the settings screens
        // and this class share values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // A missing key reads as an empty string, never null, because putString with null removes
        // the key.
        return getPrefs().getString(key, "");
    }

    private static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        getPrefs().edit().putString(key, value).apply();
    }

    // Session

    /** The stored (encrypted) access token; empty when no one is signed in. */
    public static String getAccessToken() {
        return getString(KEY_ACCESS_TOKEN);
    }

    public static void setAccessToken(String token) {
        putString(KEY_ACCESS_TOKEN, token);
    }

    // Device and push registration

    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    public static void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    /** Forgets the last registration, so the next client registration is sent again. */
    public static void clearRegistration() {
        getPrefs().edit().remove(KEY_REGISTRATION_PAYLOAD).remove(KEY_FCM_TOKEN).apply();
    }

    public static String getRegistrationPayload() {
        return getString(KEY_REGISTRATION_PAYLOAD);
    }

    public static void setRegistrationPayload(String payload) {
        putString(KEY_REGISTRATION_PAYLOAD, payload);
    }

    /** The push token last registered; empty when it has to be fetched again. */
    public static String getFcmToken() {
        return getString(KEY_FCM_TOKEN);
    }

    public static void setFcmToken(String token) {
        putString(KEY_FCM_TOKEN, token);
    }

    public static boolean isPushEnabled() {
        // Push stays on until the user turns it off.
        return getPrefs().getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }

    /** Whether the system lets the app post notifications. */
    public static boolean areNotificationsAllowed() {
        // Reflects the system setting, which is separate from the app's own isPushEnabled flag.
        return NotificationManagerCompat.from(SyncAppManager.getAppContext()).areNotificationsEnabled();
    }

    // Passcode lock

    public static boolean isPasscodeEnabled() {
        // The lock is on exactly when a non-empty passcode is stored, so storing an empty passcode
        // also turns it off.
        return !TextUtils.isEmpty(getPasscode());
    }

    public static String getPasscode() {
        return getString(KEY_PASSCODE);
    }

    public static void setPasscode(String passcode) {
        putString(KEY_PASSCODE, passcode);
    }

    /** Turns the passcode lock off, dropping the passcode and the failure count. */
    public static void clearPasscode() {
        // The failure count goes with the passcode, so a new passcode starts at zero failures.
        getPrefs().edit().remove(KEY_PASSCODE).remove(KEY_FAILED_ATTEMPTS).apply();
    }

    public static int getFailedAttempts() {
        return getPrefs().getInt(KEY_FAILED_ATTEMPTS, 0);
    }

    public static void setFailedAttempts(int attempts) {
        getPrefs().edit().putInt(KEY_FAILED_ATTEMPTS, attempts).apply();
    }

    /** Time in ms the app may stay in the background before the passcode is asked again. */
    public static long getLockTimeout() {
        return getPrefs().getLong(KEY_LOCK_TIMEOUT, DEFAULT_LOCK_TIMEOUT);
    }

    public static void setLockTimeout(long millis) {
        getPrefs().edit().putLong(KEY_LOCK_TIMEOUT, millis).apply();
    }

    // Camera upload: the option values are stored as ordinals and read back as ordinal + 1

    public static int getCameraUploadMode() {
        // Example: a stored ordinal of 0, or nothing stored, reads as 1, the first option.
        return getPrefs().getInt(KEY_CAMERA_UPLOAD, 0) + 1;
    }

    public static int getCameraUploadFileTypes() {
        return getPrefs().getInt(KEY_CAMERA_FILE_TYPES, 0) + 1;
    }

    public static int getCameraUploadNetwork() {
        // With nothing stored this gives 1, which equals NetworkState.NETWORK_WIFI_ONLY, so
        // uploads default to Wi-Fi only.
        return getPrefs().getInt(KEY_CAMERA_NETWORK, 0) + 1;
    }

    /** Restarts camera upload from the beginning of the media store. */
    public static void resetCameraUpload() {
        getPrefs().edit().remove(KEY_CAMERA_LAST_DATE).apply();
    }

    public static void setCameraUploadLastDate(long date) {
        getPrefs().edit().putLong(KEY_CAMERA_LAST_DATE, date).apply();
    }

    // Server configuration

    /** The stored endpoints; without a stored set every URL is null. */
    public static ServiceEndpoints getServiceEndpoints() {
        final String json = getString(KEY_SERVICE_ENDPOINTS);
        // Empty and unparsable JSON both end up as the all-null set.
        if (!TextUtils.isEmpty(json)) {
            try {
                return ServiceEndpoints.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                // A corrupt stored value is logged and treated as absent, not rethrown.
                e.printStackTrace();
            }
        }
        return new ServiceEndpoints(null, null, null, null, null, null);
    }

    public static void setServiceEndpoints(ServiceEndpoints endpoints) {
        // Stored as JSON text, which getServiceEndpoints parses back with fromJson.
        putString(KEY_SERVICE_ENDPOINTS, endpoints.toJson());
    }

    public static String getPodId() {
        return getString(KEY_POD_ID);
    }

    public static void setPodId(String podId) {
        putString(KEY_POD_ID, podId);
    }

    public static void setRemotePath(String remotePath) {
        putString(KEY_REMOTE_PATH, remotePath);
    }

    public static void setDefaultHost(String host) {
        putString(KEY_DEFAULT_HOST, host);
    }

    // Account

    /** E-mail of the user who last completed sign-in; empty when none. */
    public static String getUserEmail() {
        return getString(KEY_USER_EMAIL);
    }

    public static void setRootPath(String rootPath) {
        putString(KEY_USER_EMAIL, rootPath);
    }

    /** The address last typed into the login form. */
    public static String getLastEmail() {
        return getString(KEY_LAST_EMAIL);
    }

    public static void setLastEmail(String email) {
        putString(KEY_LAST_EMAIL, email);
    }

    public static void setAccount(long timestamp, String accountName, String accountId) {
        // A single editor, so timestamp, name and id are applied together.
        getPrefs().edit()
                .putLong(KEY_ACCOUNT_TIMESTAMP, timestamp)
                .putString(KEY_ACCOUNT_NAME, accountName)
                .putString(KEY_ACCOUNT_ID, accountId)
                .apply();
    }

    public static String getAccountName() {
        return getString(KEY_ACCOUNT_NAME);
    }

    public static String getAccountId() {
        return getString(KEY_ACCOUNT_ID);
    }

    public static long getAccountTimestamp() {
        // 0 when no account has been stored.
        return getPrefs().getLong(KEY_ACCOUNT_TIMESTAMP, 0L);
    }

    /** Signs the account out: token and account are removed, device and app settings stay. */
    public static void clearAccount() {
        // Keeps the user e-mail, passcode, push token and camera upload settings; clear() is the
        // version that drops the user's data too.
        getPrefs().edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_ACCOUNT_NAME)
                .remove(KEY_ACCOUNT_ID)
                .remove(KEY_ACCOUNT_TIMESTAMP)
                .remove(KEY_REGISTRATION_PAYLOAD)
                .apply();
    }

    /**
     * Drops what belongs to the previous user when a different user signs in: account, passcode,
     * registration and camera upload state. Device id, encryption key, endpoints and the tour flag
     * stay.
     */
    public static void clear() {
        // Also kept: push token and push flag, lock timeout, pod id, remote path, default host,
        // last typed e-mail and permission flags.
        getPrefs().edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_ACCOUNT_NAME)
                .remove(KEY_ACCOUNT_ID)
                .remove(KEY_ACCOUNT_TIMESTAMP)
                .remove(KEY_REGISTRATION_PAYLOAD)
                .remove(KEY_PASSCODE)
                .remove(KEY_FAILED_ATTEMPTS)
                .remove(KEY_CAMERA_UPLOAD)
                .remove(KEY_CAMERA_FILE_TYPES)
                .remove(KEY_CAMERA_NETWORK)
                .remove(KEY_CAMERA_LAST_DATE)
                .apply();
    }

    /** Removes every stored setting; used when the app data is wiped. */
    public static void clearAll() {
        // Clears the whole file, including the keys the camera upload code writes there.
        getPrefs().edit().clear().apply();
    }

    /** Writes pending changes to disk now. */
    public static void save() {
        // Synchronous, unlike the apply() calls elsewhere: the caller is blocked until the write
        // finishes.
        getPrefs().edit().commit();
    }

    // First-run flags

    public static boolean isTourDone() {
        return getPrefs().getBoolean(KEY_TOUR_DONE, false);
    }

    public static void setTourDone() {
        getPrefs().edit().putBoolean(KEY_TOUR_DONE, true).apply();
    }

    public static boolean wasPermissionRequested(String permission) {
        // Example key: "permission_requested_android.permission.READ_CONTACTS".
        return getPrefs().getBoolean(KEY_PERMISSION_REQUESTED + permission, false);
    }

    public static void setPermissionRequested(String permission) {
        getPrefs().edit().putBoolean(KEY_PERMISSION_REQUESTED + permission, true).apply();
    }
}
