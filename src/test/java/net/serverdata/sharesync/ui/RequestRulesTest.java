/*
 * Checks the rules under the server requests: the result code a folder fetch gives for each kind
 * of server answer, the single retry on a dropped pooled connection, the path helpers, and the
 * name checks in the folder and rename dialogs. Requests go through RequestExecutorService
 * directly, while failNext makes the stub server answer the next requests with a given status or
 * error header. Each test signs in against a fresh stub network first.
 */
package net.serverdata.sharesync.ui;

import android.view.View;
import android.widget.EditText;

import androidx.core.util.SyncPrefs;

import app.crypto.DecryptionStream;
import app.feed.StructureViewFragment;
import app.sync.model.SyncItem;
import app.sync.request.FolderCreateTask;
import app.sync.request.FolderFetchTask;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import paths.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the server jobs rest on: result codes from the server's answers, retries, paths, refused names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class RequestRulesTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        network.server().addUser("ann@example.com", "Ann");
        Session.mountStorage();
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    // Runs the fetch and returns only its result code.
    private static int fetch(String token, String path) {
        return RequestExecutorService.executeRequest(new FolderFetchTask(token, path)).getCode();
    }

    private static EditText dialogInput() throws Exception {
        List<View> roots = Ui.rootViews();
        // The newest root view is taken as the open dialog's window, and the result is null until
        // that window has the input field.
        return roots.get(roots.size() - 1).findViewById(R.id.text_input);
    }

    @Test
    public void statusesAndErrorHeaderGiveResultCodes() throws Exception {
        String token = SyncPrefs.getAccessToken();
        network.server().addUser("bob@example.com", "Bob");
        // A token the server does not know gives 16, and a path under another user's root gives
        // 17.
        assertEquals(16, fetch(DecryptionStream.encrypt("not-a-token"), "/ann/filesync"));
        assertEquals(17, fetch(token, "/bob"));
        // failNext(1, status, header) shapes one answer: 202 gives 1, 503 gives 3, and a 200
        // carrying the ClientUpgradeRequired error header gives 12.
        network.server().failNext(1, 202, null);
        assertEquals(1, fetch(token, "/ann/filesync"));
        network.server().failNext(1, 503, null);
        assertEquals(3, fetch(token, "/ann/filesync"));
        network.server().failNext(1, 200, "ClientUpgradeRequired");
        assertEquals(12, fetch(token, "/ann/filesync"));

        // Once the server asks to wipe this device, a fetch gives 13 and the stored access token
        // becomes the empty string.
        network.server().requestWipe(SyncPrefs.getDeviceId());
        assertEquals(13, fetch(token, "/ann/filesync"));
        assertEquals("", SyncPrefs.getAccessToken());
    }

    @Test
    public void droppedKeepAliveConnectionIsRetriedOnceOnANewOne() {
        String token = SyncPrefs.getAccessToken();
        // A 204 ends its answer at once, so its connection waits in the pool for the next request.
        network.server().failNext(1, 204, null);
        assertEquals(0, fetch(token, "/ann/filesync"));
        // A single dropped connection (status 0) is sent again on a new connection, and the fetch
        // still gives 0.
        network.server().failNext(1, 0, null);
        assertEquals(0, fetch(token, "/ann/filesync"));
        // Another 204 parks a connection in the pool before the next case.
        network.server().failNext(1, 204, null);
        assertEquals(0, fetch(token, "/ann/filesync"));
        // Two drops in a row use up the one retry, giving 6.
        network.server().failNext(2, 0, null);
        assertEquals(6, fetch(token, "/ann/filesync"));
    }

    @Test
    public void pathsOfRootsFoldersAndOfflineList() {
        // A root name maps to the user's folder for filesync and to /OFFLINE for the offline list.
        assertEquals("/ann/filesync", PathUtils.getRootPath("filesync"));
        assertEquals("/OFFLINE", PathUtils.getRootPath("OFFLINE"));
        assertTrue(PathUtils.isOfflinePath("/OFFLINE/"));
        assertFalse(PathUtils.isOfflinePath("/ann/filesync"));
        assertTrue(PathUtils.isRootPath("/ann/filesync") && PathUtils.isRootPath("/OFFLINE"));
        assertFalse(PathUtils.isRootPath("/ann/filesync/Plans"));
        // Root matching ignores case and a trailing slash.
        assertTrue(PathUtils.isRoot("/ann/FileSync/", "filesync"));
        assertEquals("/ann/filesync", PathUtils.getParentPath("/ann/filesync/Plans/"));
        // A path with a single segment has the empty string as its parent.
        assertEquals("", PathUtils.getParentPath("/ann"));
        assertEquals("Plans", PathUtils.getName("/ann/filesync/Plans/"));
        assertEquals("a.txt", PathUtils.getName("/ann/filesync/Plans/a.txt"));
        // The trailing slash of the first part is not doubled when the parts are joined.
        assertEquals("/ann/filesync/Plans/a.txt", PathUtils.join(null, "/ann/filesync/", "Plans", "a.txt"));
        assertEquals("/OFFLINE/x", PathUtils.join(null, PathUtils.getOfflineRoot(), "x"));
        // normalize lowercases the whole path, and pathsEqual treats paths that differ only in
        // case as equal.
        assertEquals("/ann/filesync/plans", PathUtils.normalize("/ann/FileSync/Plans"));
        assertTrue(PathUtils.pathsEqual("/ann/FileSync/Plans", "/ann/filesync/plans"));
    }

    @Test
    public void emptyInvalidAndMissingNamesAreRefused() throws Exception {
        String token = SyncPrefs.getAccessToken();
        // A missing folder gives 15, both when fetched and when a subfolder is created inside it.
        assertEquals(15, fetch(token, "/ann/filesync/Missing"));
        assertEquals(15, RequestExecutorService.executeRequest(new FolderCreateTask(token, "/ann/filesync/Missing/Sub")).getCode());
        BrowseTest.createFolder("/ann/filesync/Old");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);

        // onStructureChanged opens the new-folder dialog, where a blank name is refused with a
        // toast.
        activity.onStructureChanged();
        Ui.waitFor(() -> dialogInput() != null);
        dialogInput().setText("   ");
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> activity.getString(R.string.empty_folder_name_text).equals(ShadowToast.getTextOfLatestToast()));

        activity.onStructureChanged();
        Ui.waitFor(() -> dialogInput() != null);
        // A name containing * gets an error dialog instead, which is dismissed by its OK.
        dialogInput().setText("a*b");
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> Ui.texts().contains(activity.getString(R.string.incorrect_folder_name_text)));
        Ui.withText("OK").performClick();

        // Rename is started for each listed item; only Old is listed, so a single dialog opens.
        for (Object item : browser.getChildElements()) {
            activity.onItemOptionSelected((SyncItem) item, R.id.file_menu_item_rename);
        }
        Ui.waitFor(() -> dialogInput() != null);
        // For a blank name and for the current name the Rename button stays disabled, and the
        // listing is unchanged afterwards.
        for (String name : new String[]{"  ", "Old"}) {
            dialogInput().setText(name);
            assertFalse(name, Ui.withText(activity.getString(R.string.dialog_button_rename)).isEnabled());
        }
        assertEquals(List.of("Old"), BrowseTest.names(browser));
    }
}
