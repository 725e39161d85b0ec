package net.serverdata.sharesync.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.util.SyncPrefs;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.feed.StructureViewFragment;
import app.sync.model.SyncItem;
import app.sync.request.DeleteItemTask;
import app.sync.request.FolderCreateTask;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after sign-in: the drawer, the folder list from the server, its sort order and pull-refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class BrowseTest {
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

    static void createFolder(String path) throws Exception {
        assertEquals(0, RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), path)).getCode());
    }

    /** The names the browser's list shows, in order. */
    static List<String> names(StructureViewFragment browser) {
        ListView list = browser.getView().findViewById(R.id.structure_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getCount(); i++) {
            names.add(((SyncItem) list.getItemAtPosition(i)).getTitle());
        }
        return names;
    }

    /** The main screen after sign-in, with the Files page's list loaded by a pull-refresh. */
    static StructureViewFragment openFiles(MainActivity activity) throws Exception {
        StructureViewFragment browser = (StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("filesync");
        browser.onRefresh();
        Ui.waitFor(() -> !names(browser).isEmpty());
        return browser;
    }

    /** The display's part: draws a frame every 16 ms for {@code millis}, so animations that move on drawing run. */
    static void drawFrames(View root, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void listsServerItemsSortsAndPicksUpNewOnesOnRefresh() throws Exception {
        createFolder("/ann/filesync/Reports");
        Session.upload("/ann/filesync", "a.txt", "first".getBytes());
        Thread.sleep(1100);
        Session.upload("/ann/filesync", "b.txt", "second".getBytes());
        // Signing in lists the root folders into the cache, which the Files page shows as it opens.
        Session.signIn("ann@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = (StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("filesync");
        Ui.waitFor(() -> !names(browser).isEmpty());
        assertEquals(List.of("Reports", "a.txt", "b.txt"), names(browser));
        Ui.waitFor(() -> Ui.texts().contains("Reports"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_sort));
        Ui.clickRow("Modification date");
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> names(browser).equals(List.of("Reports", "b.txt", "a.txt")));

        createFolder("/ann/filesync/Later");
        browser.onRefresh();
        Ui.waitFor(() -> names(browser).equals(List.of("Later", "Reports", "b.txt", "a.txt")));
    }

    @Test
    public void emptyFolderShowsItsEmptyStateAndAFolderGoneElsewhereLeadsBackToItsParent() throws Exception {
        createFolder("/ann/filesync/Empty");
        createFolder("/ann/filesync/Gone");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = openFiles(activity);
        Ui.clickRow("Empty");
        String empty = activity.getString(R.string.empty_folder_label);
        Ui.waitFor(() -> Ui.texts().contains(empty));

        activity.onBackPressed();
        Ui.waitFor(() -> names(browser).equals(List.of("Empty", "Gone")));
        // Another device deletes the folder the list still shows.
        SyncItem gone = (SyncItem) browser.getChildElements().get(1);
        assertEquals(0, RequestExecutorService.executeRequest(new DeleteItemTask(SyncPrefs.getAccessToken(), gone.getKey(), gone.getPath(), "folder")).getCode());
        Ui.clickRow("Gone");
        String notFound = activity.getString(R.string.folder_not_found_text);
        Ui.waitFor(() -> Ui.texts().contains(notFound));
        Ui.withText(activity.getString(R.string.alert_dialog_ok)).performClick();
        Ui.waitFor(() -> names(browser).equals(List.of("Empty")));
    }

    @Test
    public void drawerListsThePagesAndOpensTheChosenOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("filesync") != null);
        ListView drawer = activity.findViewById(R.id.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 1; i < drawer.getCount(); i++) {
            titles.append(((lists.DrawerItem) drawer.getItemAtPosition(i)).getTitle()).append(',');
        }
        assertEquals("Files,Documents,Pictures,Desktop,Music,Videos,Downloads,Offline files,Activity,Settings,", titles.toString());

        // The home button opens the drawer, which stays open once it has settled.
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_fragment).getParent();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        drawFrames(activity.getWindow().getDecorView(), 1000);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        Ui.clickRow("Documents");
        Ui.waitFor(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("documents");
            return shown != null && shown.isResumed();
        });
        assertEquals("/ann/documents", ((StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("documents")).getPath());
        // The service holds the account's Documents folder, which the page lists as empty, also after a pull-refresh.
        Ui.waitFor(() -> Ui.texts().contains(activity.getString(R.string.empty_folder_label)));
        ((StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("documents")).onRefresh();
        Ui.waitFor(() -> FeedTest.loaded(activity) && Ui.texts().contains(activity.getString(R.string.empty_folder_label)));
        assertFalse(Ui.texts().toString(), Ui.texts().contains(activity.getString(R.string.folder_not_found_text)));
    }
}
