/*
 * These Robolectric tests drive MainActivity's toolbar search against a stub server that is
 * started fresh for each test and stopped after it, then check the names the Files list shows.
 * Before each test, storage is mounted and Ann is signed in through Session; files reach the
 * server through the app's own upload requests. Ui.waitFor runs the main looper and JobHost's
 * pending jobs until the list matches. The first test also checks that both the Clear item and
 * Back return to the folder listing and swap the menu items back. The second shows that results
 * can't come from a folder listing loaded before the file existed.
 */
package net.serverdata.sharesync.ui;

import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.feed.StructureViewFragment;
import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search from the toolbar's search field: the server's matches below the current folder are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class SearchTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        // Each test gets a new stub network, stopped in stopServer, so users and uploaded files
        // don't carry over between tests.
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
    public void searchFindsAFileByName() throws Exception {
        // Both files share one folder, so a single expected name shows that the list is filtered
        // by "report" and is not the folder's listing.
        Session.upload("/ann/filesync/docs", "quarterly report.txt", "numbers".getBytes());
        Session.upload("/ann/filesync/docs", "notes.txt", "words".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);

        // The search field is the action view of the toolbar's search item; setting its text and
        // sending IME_ACTION_SEARCH submits it as the keyboard's search key would.
        EditText field = (EditText) activity.getToolbar().getMenu().findItem(R.id.menu_item_search).getActionView();
        field.setText("report");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The match lives in docs, yet the result lists the file itself rather than its folder.
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("quarterly report.txt")));

        // The toolbar's Clear item leaves the results for the folder, with the page's own items back.
        assertTrue(item(activity, R.id.menu_item_clear).isVisible());
        // performIdentifierAction with flags 0 invokes the Clear item as a tap on it would.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_clear, 0);
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("docs")));
        assertTrue(item(activity, R.id.menu_item_search).isVisible());

        // The field is fetched again from the restored search item before the second search.
        field = (EditText) item(activity, R.id.menu_item_search).getActionView();
        field.setText("notes");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("notes.txt")));
        // Back leaves the results in the same way.
        activity.onBackPressed();
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("docs")));
        assertTrue(item(activity, R.id.menu_item_search).isVisible());
        // Clear must be hidden as well as search shown, so the whole swap of menu items is checked
        // after Back.
        assertFalse(item(activity, R.id.menu_item_clear).isVisible());
    }

    @Test
    public void searchInAnEmptyFolderAsksTheServer() throws Exception {
        // The folder is created empty, so the app's first listing of docs holds no files.
        BrowseTest.createFolder("/ann/filesync/docs");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);
        Ui.clickRow("docs");
        Ui.waitFor(() -> Ui.texts().contains(activity.getString(R.string.empty_folder_label)));
        // The file comes from elsewhere (another device) after the folder was listed empty.
        Session.upload("/ann/filesync/docs", "quarterly report.txt", "numbers".getBytes());

        EditText field = (EditText) item(activity, R.id.menu_item_search).getActionView();
        field.setText("report");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The match can only come from the server, because the listing on screen was empty when it
        // loaded.
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("quarterly report.txt")));
    }

    // The item is looked up on each call, so assertions see the menu's current state.
    private static MenuItem item(MainActivity activity, int id) {
        return activity.getToolbar().getMenu().findItem(id);
    }
}
