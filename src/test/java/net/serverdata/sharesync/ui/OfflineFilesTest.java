/*
 * Exercises offline files against a stub server: marking items offline through the list's
 * selection bar, confirming the sync prompt, and reading the local copy from the sync cache. It
 * also covers the Offline page's listing, its refresh and its empty state. Before each test a stub
 * network starts, storage is mounted and a user signs in; the network stops after each test.
 * syncNow and local both run started services through JobHost, because the sync work happens in
 * services that the test drives by hand.
 */
package net.serverdata.sharesync.ui;

import android.view.View;
import android.widget.ListView;

import androidx.core.util.SyncPrefs;
import app.feed.StructureViewFragment;
import app.sync.model.SyncItem;
import app.sync.request.DeleteItemTask;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import storage.model.FileInfo;
import sync.cache.SyncCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Offline files: a file marked offline from the list is downloaded, shown on the Offline files page, and "Sync now" brings its newer server version. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class OfflineFilesTest {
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

    @Test
    public void markedFileIsKeptOfflineAndSyncedToTheServerVersion() throws Exception {
        String path = "/ann/filesync/notes.txt";
        Session.upload("/ann/filesync", "notes.txt", "first".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);

        ListView list = browser.getView().findViewById(R.id.structure_list);
        // Checks the row at the index of notes.txt in the listed names, which starts the selection
        // bar.
        list.setItemChecked(BrowseTest.names(browser).indexOf("notes.txt"), true);
        // The narrow screen keeps the action in the selection bar's overflow menu.
        Ui.waitFor(() -> overflow(activity) != null);
        // With one item checked, the add-to-offline action sits in the overflow menu, so the menu
        // is opened and its row clicked.
        overflow(activity).performClick();
        Ui.clickRow(activity.getString(R.string.menu_add_to_offline));
        // Marking only brings up the prompt; it has to be confirmed and the services run before a
        // local copy exists.
        syncNow(activity);
        // local returns null until a record with a readable file exists, so this wait also covers
        // the moment before the download.
        Ui.waitFor(() -> Arrays.equals("first".getBytes(), local(path)));

        activity.showFragmentById(8);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The pending transaction is executed first so that the lookup by tag finds the page just
        // shown.
        StructureViewFragment offline = (StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("OFFLINE");
        Ui.waitFor(() -> BrowseTest.names(offline).contains("notes.txt"));
        assertEquals("[notes.txt]", BrowseTest.names(offline).toString());
        // The row tells when the offline copy was last updated, after the time.
        assertTrue(Ui.texts().toString(), Ui.texts().stream().anyMatch(t -> t.matches(".*\\d.[AP]M \\(last update\\)")));

        // The longer upload replaces the server copy; a refresh followed by another sync must
        // overwrite the local bytes.
        Session.upload("/ann/filesync", "notes.txt", "second, longer".getBytes());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_refresh));
        syncNow(activity);
        Ui.waitFor(() -> Arrays.equals("second, longer".getBytes(), local(path)));
    }

    @Test
    public void refreshOfTheOfflinePageDropsOnlyTheFolderGoneFromTheServer() throws Exception {
        BrowseTest.createFolder("/ann/filesync/Old");
        Session.upload("/ann/filesync", "notes.txt", "first".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);
        // The folder is expected before the file in the listing.
        Ui.waitFor(() -> BrowseTest.names(browser).equals(Arrays.asList("Old", "notes.txt")));
        ListView list = browser.getView().findViewById(R.id.structure_list);
        // Checking positions 0 and 1 selects the folder and the file together.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        // With two items the action has room in the selection bar itself.
        ArrayList<View> action = new ArrayList<>();
        // findViewsWithText matches on content description and appends to the list, so the wait
        // ends once any match has been collected.
        Ui.waitFor(() -> {
            activity.findViewById(R.id.action_mode_bar).findViewsWithText(action, activity.getString(R.string.menu_add_to_offline), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !action.isEmpty();
        });
        action.get(0).performClick();
        syncNow(activity);

        activity.showFragmentById(8);
        activity.getSupportFragmentManager().executePendingTransactions();
        StructureViewFragment offline = (StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("OFFLINE");
        Ui.waitFor(() -> BrowseTest.names(offline).equals(Arrays.asList("Old", "notes.txt")));
        // Another device deletes the folder.
        SyncItem old = (SyncItem) offline.getChildElements().get(0);
        // The folder is deleted directly through the request service with the stored token rather
        // than through the screen, and the delete must return code 0.
        assertEquals(0, RequestExecutorService.executeRequest(new DeleteItemTask(SyncPrefs.getAccessToken(), old.getKey(), old.getPath(), "folder")).getCode());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_refresh));
        // Refresh removes only the folder that is gone from the server; the file marked with it
        // stays listed.
        Ui.waitFor(() -> BrowseTest.names(offline).equals(Arrays.asList("notes.txt")));
    }

    @Test
    public void offlinePageWithNothingOfflineShowsItsEmptyState() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sending the home item opens the drawer, and frames are drawn so that its list is laid
        // out before rows are looked up.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        BrowseTest.drawFrames(activity.getWindow().getDecorView(), 1000);
        // The page is below the drawer's fold: the user scrolls down to it.
        ListView drawer = activity.findViewById(R.id.list);
        // getCount() - 1 is the last row, and selecting it moves the list to its end.
        drawer.setSelection(drawer.getCount() - 1);
        Ui.clickRow(activity.getString(R.string.offline_files_folder_name));
        String empty = activity.getString(R.string.empty_offline_files_label);
        Ui.waitFor(() -> Ui.texts().contains(empty));
    }

    // Waits for the confirmation button, taps it, and keeps running started services until the
    // button has gone.
    private static void syncNow(MainActivity activity) throws Exception {
        String syncNow = activity.getString(R.string.download_confirmation_button);
        Ui.waitFor(() -> Ui.texts().contains(syncNow));
        Ui.withText(syncNow).performClick();
        // Services run inside the wait so that work queued since the last check is carried out on
        // every retry.
        Ui.waitFor(() -> {
            JobHost.runStartedServices();
            return !Ui.texts().contains(syncNow);
        });
    }

    /** The bytes of the file's local copy, or null while there is none. */
    private static byte[] local(String path) throws Exception {
        // Started services run first so that a pending download can write its file before the
        // record is read.
        JobHost.runStartedServices();
        FileInfo record = SyncCache.getInstance().getRecord(path);
        // A missing record, a record without a local path, or a path that is not a regular file
        // all give null.
        File file = record == null || record.getLocalPath() == null ? null : new File(record.getLocalPath());
        return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** The "More options" button of the list's selection bar. */
    private static View overflow(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        View bar = activity.findViewById(R.id.action_mode_bar);
        // A bar that is in the hierarchy but not shown gives null instead of its button.
        if (bar != null && bar.isShown()) {
            bar.findViewsWithText(found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        return found.isEmpty() ? null : found.get(0);
    }
}
