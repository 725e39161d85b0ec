package net.serverdata.sharesync.ui;

import android.content.Intent;

import androidx.core.util.SyncPrefs;

import app.sync.model.FolderItem;
import app.sync.request.FolderCreateTask;
import app.sync.request.PermissionDeleteTask;
import app.sync.request.UpdateLinkRequest;
import app.sync.request.WeblinkRequest;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import results.TaskResult;
import results.WeblinkResult;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web links of a folder. "Get link" runs from the item options as the app wires it; password,
 * expiry and delete have no screen in the tree, so their requests run as the app would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class WebLinksTest {
    private static final String PATH = "/ann/filesync/Plans";
    private StubNetwork network;

    @Before
    public void startServer() throws Exception {
        network = StubNetwork.start();
        Session.signIn("ann@example.com");
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), PATH));
        SyncPrefs.setPushEnabled(false);
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void linkIsCreatedProtectedLimitedAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onItemOptionSelected(new FolderItem(PATH, PATH, "Plans"), R.id.file_menu_item_get_link);
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String id = currentLinkId();
        assertNotNull(id);
        String url = RestClient.getSharePathPrefix() + id;
        assertEquals(200, open(url));

        UpdateLinkRequest update = new UpdateLinkRequest(System.currentTimeMillis() + 3 * 86_400_000L, SyncPrefs.getAccessToken(), PATH, id, "s3cret");
        update.setAccessLevel(3);
        assertEquals(0, RequestExecutorService.executeRequest(update).getCode());
        assertEquals(401, open(url));
        assertEquals(200, open(url + "?password=s3cret"));

        assertEquals(0, RequestExecutorService.executeRequest(new PermissionDeleteTask(SyncPrefs.getAccessToken(), PATH, id)).getCode());
        assertNull(currentLinkId());
        assertEquals(404, open(url));
    }

    @Test
    public void policyRefusalsAreReported() throws Exception {
        network.server().setPolicyRule("read", false, false, 0, "none");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onItemOptionSelected(new FolderItem(PATH, PATH, "Plans"), R.id.file_menu_item_get_link);
        Ui.waitFor(() -> Ui.texts().contains("You do not have permission to create a link here."));
        assertNull(currentLinkId());

        network.server().setPolicyRule("read", true, true, 7, "none");
        TaskResult created = RequestExecutorService.executeRequest(new app.sync.request.CreateLinkRequest2(0, SyncPrefs.getAccessToken(), PATH, null));
        assertTrue(String.valueOf(created), created.getCode() != 0);
        assertNull(currentLinkId());
    }

    private static String currentLinkId() {
        return ((WeblinkResult) RequestExecutorService.executeRequest(new WeblinkRequest(SyncPrefs.getAccessToken(), PATH))).getId();
    }

    private static int open(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }
}
