package net.serverdata.sharesync.ui;

import android.widget.EditText;

import androidx.core.util.SyncPrefs;

import java.util.ArrayList;

import app.sync.model.FolderItem;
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

import stubs.server.StubNetwork;

/** The directory tab of the contacts picker finds users by name and by e-mail on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class ContactsTest {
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
    public void directorySearchFindsUsersByNameAndEmail() throws Exception {
        // The two users have different names and domains, so a name search and an e-mail search
        // can be told apart.
        network.server().addUser("bob@example.com", "Bob Stone");
        network.server().addUser("carol@sample.org", "Carol");
        Session.signIn("ann@example.com");
        String path = "/ann/filesync/Plans";
        // A folder is created so there is something to open the share screen for.
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), path));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onItemOptionSelected(new FolderItem(path, path, "Plans"), R.id.file_menu_item_share);
        Ui.waitFor(() -> FeedTest.loaded(activity));
        // The contact list is opened with an empty selection.
        activity.onAllContactsSelected(new ArrayList<>());
        // Every wait also checks loaded, because a new request cancels the last one and a
        // half-loaded list could pass.
        Ui.waitFor(() -> Ui.texts().contains("Carol") && Ui.texts().contains("Bob Stone") && FeedTest.loaded(activity));

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("stone");
        // A lower-case "stone" must match "Bob Stone", so the name match ignores case; Carol must
        // drop out.
        Ui.waitFor(() -> Ui.texts().contains("Bob Stone") && !Ui.texts().contains("Carol") && FeedTest.loaded(activity));

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("sample.org");
        // Part of an e-mail address alone must find Carol.
        Ui.waitFor(() -> Ui.texts().contains("Carol") && !Ui.texts().contains("Bob Stone") && FeedTest.loaded(activity));
    }
}
