package net.evvotec.sync.gcm;

import app.analytics.NotificationHelper;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.n_2;
import androidx.core.app.x0_2;
import androidx.core.util.b_2;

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
    public final void f(RemoteMessage remoteMessage) {
        if (b_2.J() && b_2.H() && !TextUtils.isEmpty(b_2.w())) {
            Map<String, String> data = remoteMessage.getData();
            if (((n_2) remoteMessage.getData()).isEmpty()) {
                return;
            }

            data.toString();

            if (RestClient.isConfigured()) {
                RequestExecutorService.executeRequest(new PermissionListTask(b_2.w(), true));
            }

            if (x0_2.b(this).a()) {
                NotificationHelper.handlePushMessage(data);
            }

            Intent intent = new Intent("net.vendor.filebox.ui.BROADCAST_ACTION_UPDATE_ACTIVITY_DRAWER_ITEM");
            // deliver only to registered receivers
            intent.addFlags(1073741824);
            sendBroadcast(intent);
        }
    }

    @Override
    public final void g(String pushId) {
        String encryptedToken = b_2.w();
        if (!TextUtils.isEmpty(encryptedToken)) {
            SyncAppManager.getInstance().ensureInitialized();

            String clientId = SyncCache.getInstance().getSyncUrl();
            if (!TextUtils.isEmpty(clientId)) {
                b_2.c0(null);
                RestClient.enqueueRequest(27, new ClientRegistrationRequest(encryptedToken, clientId, RestClient.getAppVersion(), Build.PRODUCT, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, pushId), null);
            }
        }
    }
}
