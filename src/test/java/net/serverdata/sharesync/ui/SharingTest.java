package net.serverdata.sharesync.ui;

import androidx.core.util.SyncPrefs;

import java.util.ArrayList;

import app.sync.request.FolderCreateTask;
import app.sync.request.SearchContactsTask;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import results.ContactsResult;
import storage.model.SharedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertTrue;

/** The share screen of a folder: a user picked from the directory is granted access, then gets another level, then loses it. */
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
        Session.signIn("ann@example.com");
        String path = "/ann/filesync/Plans";
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), path));
        Session.signIn("ann@example.com");
        SyncPrefs.setPushEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> Ui.texts().contains("Plans"));
        rowOf(Ui.withText("Plans"), android.widget.ListView.class).findViewById(R.id.options_button).performClick();
        Ui.waitFor(() -> Ui.texts().contains("Share"));
        android.view.View share = rowOf(Ui.withText("Share"), androidx.recyclerview.widget.RecyclerView.class);
        share.performClick();
        // The share screen opens and the options sheet closes.
        Ui.waitFor(() -> Ui.texts().contains("Add contacts") && !share.isShown() && FeedTest.loaded(activity));

        ContactsResult found = (ContactsResult) RequestExecutorService.executeRequest(new SearchContactsTask(SyncPrefs.getAccessToken(), path, "bob", 1));
        activity.onAllContactsSelected(new ArrayList<>());
        Ui.waitFor(() -> activity.findViewById(R.id.search_edit_text) != null && FeedTest.loaded(activity));
        activity.onContactsSelected(new ArrayList<>(found.getItems()));
        Ui.waitFor(() -> Ui.texts().toString().contains("bob@example.com"));
        activity.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_done, 0);
        Ui.waitFor(() -> Ui.texts().contains("Bob") && FeedTest.loaded(activity));
        assertTrue(Ui.texts().toString(), Ui.texts().contains("Full control"));

        SharedUser bob = granted(activity);
        activity.onContactRemoved(bob);
        activity.onChoiceSelected(10005, R.string.permission_read);
        Ui.waitFor(() -> Ui.texts().contains("Read") && FeedTest.loaded(activity));

        activity.onContactDeleted(granted(activity));
        activity.onPositiveResult(114, null);
        Ui.waitFor(() -> !Ui.texts().contains("Bob") && FeedTest.loaded(activity));
    }

    /** The row of a list that holds {@code view}. */
    private static android.view.View rowOf(android.view.View view, Class<?> list) {
        while (!list.isInstance(view.getParent())) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    /** Bob as the share screen lists him, from the server's permission list. */
    private static SharedUser granted(MainActivity activity) throws Exception {
        results.PermissionListResult list = (results.PermissionListResult) RequestExecutorService.executeRequest(
                new app.sync.request.PermissionListRequest(SyncPrefs.getAccessToken(), "/ann/filesync/Plans"));
        for (Object user : list.getItems()) {
            if ("Bob".equals(((SharedUser) user).getDisplayName())) {
                return (SharedUser) user;
            }
        }
        throw new AssertionError("Bob has no access: " + list.getItems());
    }
}
