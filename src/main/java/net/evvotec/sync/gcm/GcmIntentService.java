/*
 * Handles Firebase Cloud Messaging events. When a push with a data payload arrives while push,
 * notifications and a stored access token are all enabled or present, it queues a permission-list
 * refresh, passes the payload to NotificationHelper if the system allows this app's notifications,
 * and broadcasts an activity-drawer update. When the push token changes for a signed-in user with
 * a known client id, it clears the stored FCM token and queues a client registration carrying the
 * new token and device details.
 */
package net.evvotec.sync.gcm;

import app.analytics.NotificationHelper;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.SyncPrefs;

import app.sync.request.ClientRegistrationRequest;
import app.sync.request.PermissionListTask;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;

import sync.cache.SyncCache;

public final class GcmIntentService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if (SyncPrefs.isPushEnabled() && SyncPrefs.areNotificationsAllowed() && !TextUtils.isEmpty(SyncPrefs.getAccessToken())) {
            Map<String, String> data = remoteMessage.getData();
            // A push with an empty data map is dropped before any refresh, notification or
            // broadcast.
            if (((ArrayMap) remoteMessage.getData()).isEmpty()) {
                return;
            }

            // The refresh needs endpoints set by RestClient.applyConfig; without them only the
            // refresh is skipped.
            if (RestClient.isConfigured()) {
                RequestExecutorService.executeRequest(new PermissionListTask(SyncPrefs.getAccessToken(), true));
            }

            // This is the system-level notification setting, checked separately from the SyncPrefs
            // flags above.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                NotificationHelper.handlePushMessage(data);
            }

            Intent intent = new Intent("net.vendor.filebox.ui.BROADCAST_ACTION_UPDATE_ACTIVITY_DRAWER_ITEM");
            // deliver only to registered receivers
            intent.addFlags(1073741824);
            sendBroadcast(intent);
        }
    }

    @Override
    public final void onNewToken(String pushId) {
        String encryptedToken = SyncPrefs.getAccessToken();
        if (!TextUtils.isEmpty(encryptedToken)) {
            SyncAppManager.getInstance().ensureInitialized();

            String clientId = SyncCache.getInstance().getSyncUrl();
            if (!TextUtils.isEmpty(clientId)) {
                SyncPrefs.setFcmToken(null);
                // Request id 27 is fixed and no receiver is passed, so no result comes back to
                // this service.
                RestClient.enqueueRequest(27, new ClientRegistrationRequest(encryptedToken, clientId, RestClient.getAppVersion(), Build.PRODUCT, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, pushId), null);
            }
        }
    }
}
