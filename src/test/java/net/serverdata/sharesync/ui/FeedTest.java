/*
 * Tests the feed screen's invitations end to end against a stub server. One user creates two
 * folders and gives a second user write access to both. The second user then signs in, opens the
 * feed, accepts one invitation and ignores the other. Each step waits on the shown texts and on
 * loaded, so a click never starts a request while the last one is still running. The test ends by
 * opening the Files page from the drawer and checking that the accepted folder is listed there.
 */
package net.serverdata.sharesync.ui;

import android.view.View;

import androidx.core.util.SyncPrefs;

import app.feed.StructureViewFragment;
import app.sync.request.FolderCreateTask;
import app.sync.request.SetPermissionRequest;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import sharing.PermissionLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activity feed: a share from another user shows as an invitation; accepting links the folder in, ignoring dismisses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class FeedTest {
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
    public void invitationsAreShownAcceptedAndIgnored() throws Exception {
        // Adds the invited account to the server; the sharing user signs in next.
        network.server().addUser("ann@example.com", "Ann");
        Session.signIn("bob@example.com");
        for (String name : new String[]{"Plans", "Budget"}) {
            // Requests run directly through RequestExecutorService with the sharing user's token:
            // the first creates the folder, the second grants the invited address write permission
            // on it.
            RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), "/bob/" + name));
            RequestExecutorService.executeRequest(new SetPermissionRequest(SyncPrefs.getAccessToken(), "/bob/" + name, null, "ann@example.com", PermissionLevel.PERMISSION_WRITE));
        }
        Session.signIn("ann@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows fragment 9, the screen whose texts and buttons are checked below.
        activity.showFragmentById(9);
        // Seeing both titles is not enough; the wait also needs the screen's request to have
        // finished, so the buttons checked next belong to a completed load.
        Ui.waitFor(() -> Ui.texts().contains("Plans") && Ui.texts().contains("Budget") && loaded(activity));
        // The permission label matches the PERMISSION_WRITE level granted above.
        assertTrue(Ui.texts().toString(), Ui.texts().contains("bob invited you to a shared folder (Read and write)"));
        assertEquals("Accept", ((android.widget.TextView) invitationButton("Plans", R.id.btn_accept)).getText().toString());
        assertEquals("Ignore", ((android.widget.TextView) invitationButton("Plans", R.id.btn_ignore)).getText().toString());

        invitationButton("Plans", R.id.btn_accept).performClick();
        // The wait covers the reload after accepting as well, because a new request cancels the
        // running one, and clicking Ignore too early could cut the reload off.
        Ui.waitFor(() -> invitationButton("Plans", R.id.btn_accept) == null && loaded(activity));
        invitationButton("Budget", R.id.btn_ignore).performClick();
        // Ignoring only has to make the Budget row's button disappear.
        Ui.waitFor(() -> invitationButton("Budget", R.id.btn_ignore) == null);
        assertTrue(Ui.texts().toString(), Ui.texts().stream().anyMatch(t -> t.startsWith("You accepted the share")));

        // the accepted folder is on the Files page as the drawer opens it, with no pull-refresh
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Draws the decor view's frames so the opened drawer's rows exist before the Files row is
        // clicked.
        BrowseTest.drawFrames(activity.getWindow().getDecorView(), 1000);
        Ui.clickRow("Files");
        Ui.waitFor(() -> BrowseTest.names((StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("filesync")).contains("Plans"));
    }

    /** The screen's server request has finished (the app runs one at a time and a new one cancels the last). */
    static boolean loaded(MainActivity activity) throws Exception {
        // Only the first RequestFragment found is checked, and its private requestActive flag is
        // read by reflection. With no such fragment the result is false, so the waits keep
        // polling.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof net.evvotec.sync.restclient.RequestFragment) {
                java.lang.reflect.Field active = fragment.getClass().getDeclaredField("requestActive");
                active.setAccessible(true);
                return !active.getBoolean(fragment);
            }
        }
        return false;
    }

    /** The shown accept or ignore button of the invitation row titled {@code title}, or null. */
    private static View invitationButton(String title, int id) throws Exception {
        // Each shown text equal to the title starts a walk up its ancestors, and the first
        // ancestor that holds a view with the id counts as the row. A hidden button is returned as
        // null, so the waits above treat it like a removed one, and without the title on screen
        // the result is also null.
        for (String text : Ui.texts()) {
            if (text.equals(title)) {
                for (View row = Ui.withText(title); row.getParent() instanceof View; row = (View) row.getParent()) {
                    View button = row.findViewById(id);
                    if (button != null) {
                        return button.isShown() ? button : null;
                    }
                }
            }
        }
        return null;
    }
}
