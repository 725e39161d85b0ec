package net.serverdata.sharesync.ui;

import android.content.Intent;
import android.widget.ListView;

import app.feed.StructureViewFragment;
import app.sync.model.SyncItem;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.SelectMoveLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moving a file: the list item's move option opens the location picker, where the target folder is chosen and confirmed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class MoveTest {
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
    public void movesAFileIntoTheChosenFolder() throws Exception {
        // The target's name starts with the file's own.
        BrowseTest.createFolder("/ann/filesync/a.txt versions");
        Session.upload("/ann/filesync", "a.txt", "moved bytes".getBytes());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        StructureViewFragment browser = BrowseTest.openFiles(main);
        Ui.waitFor(() -> BrowseTest.names(browser).contains("a.txt"));

        // The same options sheet as in FileOperationsTest, with the move entry.
        FileOperationsTest.chooseOption("a.txt", main.getString(R.string.menu_move));
        // The host's part: the main screen goes to the background while the picker is in front.
        controller.pause().stop();
        // Robolectric only records the started picker, so it is built here from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectMoveLocationActivity.class.getName(), started.getComponent().getClassName());
        SelectMoveLocationActivity picker = Robolectric.buildActivity(SelectMoveLocationActivity.class, started).setup().get();
        ListView folders = picker.findViewById(R.id.structure_list);
        // The picker lists the main root by its drawer title; it is opened first, then the target
        // inside it.
        open(folders, main.getString(R.string.drawer_main));
        open(folders, "a.txt versions");
        String moveHere = picker.getString(R.string.menu_move_here);
        // Waits for the button to be enabled, not just shown, before tapping it.
        Ui.waitFor(() -> Ui.texts().contains(moveHere) && Ui.withText(moveHere).isEnabled());
        Ui.withText(moveHere).performClick();
        // The picker finishes once the move request has completed.
        Ui.waitFor(picker::isFinishing);

        assertTrue(network.server().exists("/ann/filesync/a.txt versions/a.txt"));
        assertFalse(network.server().exists("/ann/filesync/a.txt"));
        // Back on the main screen the moved file is no longer listed.
        controller.restart().resume();
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("a.txt versions")));
        // and the options sheet it was picked from is closed
        assertFalse(Ui.texts().toString(), Ui.texts().contains(main.getString(R.string.menu_move)));
    }

    /** Taps the picker's row of the folder {@code title}, once it is listed. */
    private static void open(ListView folders, String title) throws Exception {
        // The position stays -1 until the picker has loaded that level.
        Ui.waitFor(() -> position(folders, title) >= 0);
        int position = position(folders, title);
        // The click passes a null view; the listener gets only the position and the id.
        folders.performItemClick(null, position, folders.getItemIdAtPosition(position));
    }

    private static int position(ListView folders, String title) {
        for (int i = 0; i < folders.getCount(); i++) {
            // Rows are SyncItems, matched on the exact title.
            if (((SyncItem) folders.getItemAtPosition(i)).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }
}
