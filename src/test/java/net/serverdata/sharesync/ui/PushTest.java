/*
 * Feeds a share message and then a new token straight into the push service and checks what
 * follows. The message must produce one notification on the Share channel that names the grantor
 * and the folder, plus an update broadcast. The token must end up in the server's registration for
 * this client. Finally, the notification's intent must lead through the login screen to the
 * Activity page.
 */
package net.serverdata.sharesync.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import net.evvotec.sync.gcm.GcmIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubs.server.StubNetwork;
import sync.cache.SyncCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a share message posts the "Share" notification, whose tap opens the Activity page, and refreshes the feed; a new token is registered with the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class PushTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        network.server().addUser("ann@example.com", "Ann");
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void shareMessageNotifiesAndNewTokenIsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only create is called; the test invokes the message and token callbacks itself.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("action", "created").addData("type", "permission")
                .addData("grantor_display_name", "Bob").addData("folder_name", "Plans").build());
        Ui.waitFor(() -> true);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The message must produce exactly one notification.
        assertEquals(1, posted.size());
        assertEquals("Share", posted.get(0).getChannelId());
        String text = String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("Bob") && text.contains("Plans"));
        boolean refreshed = false;
        // refreshed becomes true if any broadcast sent so far carries the update action.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            refreshed |= "net.vendor.filebox.ui.BROADCAST_ACTION_UPDATE_ACTIVITY_DRAWER_ITEM".equals(broadcast.getAction());
        }
        assertTrue(refreshed);

        service.onNewToken("push-token-1");
        // The sync URL from the cache is the key under which the stub server keeps this client.
        String clientId = SyncCache.getInstance().getSyncUrl();
        // String.valueOf turns a missing client into "null", so the wait keeps polling until the
        // registration holds the token.
        Ui.waitFor(() -> String.valueOf(network.server().client(clientId)).contains("push-token-1"));
        // The token sits under device_push_id in the details map of the client's registration.
        Map<?, ?> details = (Map<?, ?>) ((Map<?, ?>) network.server().client(clientId).get("registration")).get("details");
        assertEquals("push-token-1", details.get("device_push_id"));

        // Tapping it goes through the login screen to the Activity page.
        net.evvotec.sync.ui.LoginActivity login = Robolectric.buildActivity(net.evvotec.sync.ui.LoginActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        // The login screen finishes and starts the next screen, and that started intent is used to
        // build the main screen.
        Ui.waitFor(() -> login.isFinishing());
        Robolectric.buildActivity(net.evvotec.sync.ui.MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Ui.waitFor(() -> Ui.texts().contains("Activity"));
    }
}
