package net.serverdata.sharesync.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.core.util.SyncPrefs;

import app.feed.StructureViewFragment;
import app.sync.request.BatchItemRequest;
import app.sync.request.FolderCreateTask;
import app.sync.request.PermissionListRequest;
import app.sync.request.SetPermissionRequest;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import results.PermissionListResult;
import sharing.PermissionLevel;
import storage.model.SharedUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share screen of a folder: a user picked from the directory is granted access, then gets another level, then loses it, and the Files page shows the folder's share status on return; the owner stops sharing, and a grantee leaves a share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class SharingTest {
    private StubNetwork network;

    @Before
    public void startServer() throws Exception {
        network = StubNetwork.start();
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void grantChangeAndRevokeAccess() throws Exception {
        network.server().addUser("bob@example.com", "Bob");
        network.server().addUser("carol@example.com", "Carol");
        Session.signIn("ann@example.com");
        String path = "/ann/filesync/Plans";
        // The folder is created on the server before the activity starts, so the Files page lists
        // Plans as it opens.
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), path));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseTest.openFiles(activity);
        FileOperationsTest.chooseOption("Plans", "Share");
        // The share screen opens and the options sheet closes.
        Ui.waitFor(() -> Ui.texts().contains("Add contacts") && !Ui.texts().contains("Rename") && FeedTest.loaded(activity));

        // two contacts picked in the address book reach the share screen through its Done
        Ui.withText("Add contacts").performClick();
        // Both contacts must be listed before tapping, since tap() fails on a row that is not on
        // the screen.
        Ui.waitFor(() -> Ui.texts().contains("Bob") && Ui.texts().contains("Carol") && FeedTest.loaded(activity));
        tap("Bob");
        // The counter shows that a tap took effect before the next one is made.
        Ui.waitFor(() -> Ui.texts().contains("1 selected"));
        tap("Carol");
        Ui.waitFor(() -> Ui.texts().contains("2 selected"));
        Ui.withText("Done").performClick();
        // The emails may sit inside longer texts, so the joined string is searched rather than
        // whole texts.
        Ui.waitFor(() -> Ui.texts().toString().contains("bob@example.com") && Ui.texts().toString().contains("carol@example.com"));
        // The toolbar's Done sends the grants; the screen is then expected to list Bob with "Full
        // control".
        activity.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_done, 0);
        Ui.waitFor(() -> Ui.texts().contains("Bob") && FeedTest.loaded(activity));
        assertTrue(Ui.texts().toString(), Ui.texts().contains("Full control"));

        // Bob's level, then back: the Files page shows the folder as shared, with no pull-to-refresh
        inRow("Bob", R.id.permission).performClick();
        Ui.clickRow("Read");
        Ui.waitFor(() -> Ui.texts().contains("Permission changed for Bob") && FeedTest.loaded(activity));
        // The return goes to the Files page without a pull-to-refresh, so the shared status must
        // come from what the share screen did.
        activity.onBackPressed();
        Ui.waitFor(() -> Ui.rowOf("Plans") != null && FeedTest.loaded(activity));
        Ui.rowOf("Plans").findViewById(R.id.options_button).performClick();
        Ui.waitFor(() -> Ui.texts().contains("Delete"));
        // A shared folder's options offer "Share settings" and "Stop sharing" in place of "Share".
        assertTrue(Ui.texts().toString(), Ui.texts().containsAll(List.of("Share settings", "Stop sharing")) && !Ui.texts().contains("Share"));
        tap("Share settings");
        // "Delete" gone means the options sheet closed, and "Read" shows Bob's changed level.
        Ui.waitFor(() -> Ui.texts().contains("Read") && !Ui.texts().contains("Delete") && FeedTest.loaded(activity));

        // each grantee's Remove, then back: the Files page offers Share again
        for (String name : List.of("Bob", "Carol")) {
            // Each grantee needs a confirmation, and the loop waits for the name to leave the list
            // before removing the next one.
            inRow(name, R.id.delete).performClick();
            Ui.waitFor(() -> Ui.texts().contains("Remove access for " + name + "?"));
            Ui.withText("Remove").performClick();
            Ui.waitFor(() -> !Ui.texts().contains(name) && FeedTest.loaded(activity));
        }
        activity.onBackPressed();
        Ui.waitFor(() -> Ui.rowOf("Plans") != null && FeedTest.loaded(activity));
        // Share offered again means the Files page sees the folder as unshared.
        FileOperationsTest.chooseOption("Plans", "Share");
        Ui.waitFor(() -> Ui.texts().contains("Add contacts"));
    }

    @Test
    public void stopSharingLeavesTheFolderUnshared() throws Exception {
        shareWithBob("/ann/filesync/Plans");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseTest.openFiles(activity);

        FileOperationsTest.chooseOption("Plans", "Stop sharing");
        Ui.waitFor(() -> Ui.texts().contains("Stop sharing this folder with everyone?"));
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> FeedTest.loaded(activity) && !Ui.texts().contains("Stop sharing this folder with everyone?"));
        // This checks the server, not just the screen.
        assertFalse(grantees("/ann/filesync/Plans").contains("Bob"));
        // the list has the folder as not shared: its options offer Share again
        FileOperationsTest.chooseOption("Plans", "Share");
        Ui.waitFor(() -> Ui.texts().contains("Add contacts"));
    }

    @Test
    public void leavingAShareTakesItOffTheFilesPage() throws Exception {
        shareWithBob("/ann/filesync/Budget");
        // The following requests run with Bob's token.
        Session.signIn("bob@example.com");
        RequestExecutorService.executeRequest(new BatchItemRequest(SyncPrefs.getAccessToken(), new ArrayList<>(List.of("/ann/filesync/Budget")), true));
        BrowseTest.createFolder("/bob/filesync/Own");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);
        // Order counts: Ann's shared Budget is listed before Bob's own folder.
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("Budget", "Own")));

        FileOperationsTest.chooseOption("Budget", "Leave share");
        Ui.waitFor(() -> Ui.texts().contains("Leave"));
        Ui.withText("Leave").performClick();
        Ui.waitFor(() -> FeedTest.loaded(activity) && BrowseTest.names(browser).equals(List.of("Own")));
        // grantees() uses the current token, so the owner is signed in again before asking.
        Session.signIn("ann@example.com");
        assertFalse(grantees("/ann/filesync/Budget").contains("Bob"));
    }

    /** Taps the row that shows {@code name}, which must be on the screen, not covered or squeezed away. */
    private static void tap(String name) throws Exception {
        View row = Ui.withText(name);
        // The text must lie inside a view with a click listener. Otherwise the climb reaches the
        // window root and the cast to View fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // getGlobalVisibleRect is false when the row is clipped away entirely, as under a covering
        // sheet.
        assertTrue(name + " is not on the screen", row.getGlobalVisibleRect(new Rect()));
        row.performClick();
    }

    /** Ann's new folder at {@code path}, shared with Bob for reading and writing; Ann is signed in. */
    private void shareWithBob(String path) throws Exception {
        network.server().addUser("bob@example.com", "Bob");
        Session.signIn("ann@example.com");
        BrowseTest.createFolder(path);
        RequestExecutorService.executeRequest(new SetPermissionRequest(SyncPrefs.getAccessToken(), path, null, "bob@example.com", PermissionLevel.PERMISSION_WRITE));
    }

    /** The names of the users that the server lists with access to {@code path}. */
    private static List<String> grantees(String path) {
        List<String> names = new ArrayList<>();
        // getItems() hands back plain Objects; each one is a SharedUser.
        for (Object user : ((PermissionListResult) RequestExecutorService.executeRequest(new PermissionListRequest(SyncPrefs.getAccessToken(), path))).getItems()) {
            names.add(((SharedUser) user).getDisplayName());
        }
        return names;
    }

    /** The view {@code id} in the share screen's row of {@code name}. */
    private static View inRow(String name, int id) throws Exception {
        View row = Ui.withText(name);
        // The first ancestor holding {@code id} is taken as the row. The climb fails at the window
        // root if no ancestor holds it.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }
}
