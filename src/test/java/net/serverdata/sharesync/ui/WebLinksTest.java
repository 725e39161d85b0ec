/*
 * Robolectric tests of a folder's web links against a stub server. Before each test, the network
 * is started, the user is signed in and the folder PATH is created through RequestExecutorService.
 * Tests drive the folder's item options on the Files page, and change the server's link policy
 * with setPolicyRule, sometimes while a dialog is open. Results are checked two ways: the HTTP
 * status from fetching the link URL with open, and the link's data read back through
 * WeblinkRequest in currentLinkId. Both helpers ask the server afresh on each call.
 */
package net.serverdata.sharesync.ui;

import android.content.Intent;
import android.widget.EditText;

import androidx.core.util.SyncPrefs;

import app.sync.request.FolderCreateTask;
import app.sync.request.WeblinkRequest;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import results.TaskResult;
import results.WeblinkResult;
import utils.ResponseUtils;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web links of a folder from the item options: create, then password, expiry and delete under the merged policy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class WebLinksTest {
    // The folder every test acts on; its row is chosen by its name, "Plans".
    private static final String PATH = "/ann/filesync/Plans";
    private StubNetwork network;

    @Before
    public void startServer() throws Exception {
        network = StubNetwork.start();
        Session.signIn("ann@example.com");
        // Created before any activity is built, so the Files page lists the folder when it opens.
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), PATH));
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void linkIsCreatedProtectedLimitedAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseTest.openFiles(activity);
        FileOperationsTest.chooseOption("Plans", activity.getString(R.string.menu_get_link));
        // peekNextStartedActivity does not consume the started intent.
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String id = currentLinkId();
        assertNotNull(id);
        // The public URL is the share prefix followed by the link id read from the server.
        String url = RestClient.getSharePathPrefix() + id;
        assertEquals(200, open(url));

        // "Get link" on an item with a link offers the link's options
        linkOption(activity, "Set password");
        Ui.waitFor(() -> FileOperationsTest.inWindows(EditText.class) != null);
        ((EditText) FileOperationsTest.inWindows(EditText.class)).setText("s3cret");
        Ui.withText("OK").performClick();
        // Once the password is set, a plain request gets 401; the next line shows the same URL
        // with the password query gets 200.
        Ui.waitFor(() -> open(url) == 401);
        assertEquals(200, open(url + "?password=s3cret"));

        // an expiry the server refuses (its policy shortened to a day meanwhile) is reported as the expiry's
        linkOption(activity, "Link expires");
        Ui.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("u") != null);
        Ui.withText("On date").performClick();
        // The policy changes after the expiry dialog is open but before OK, so the request meets
        // the new rule.
        network.server().setPolicyRule("read", true, false, 1, "none");
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> Ui.texts().contains("The link expiry could not be set."));
        Ui.withText("OK").performClick();

        // the expiry is limited to the policy's seven days, so "never" can't be chosen
        network.server().setPolicyRule("read", true, false, 7, "none");
        linkOption(activity, "Link expires");
        Ui.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("u") != null);
        // Read from the dialog itself so its buttons can be inspected by id.
        android.app.Dialog expiry = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("u")).getDialog();
        assertFalse(expiry.findViewById(R.id.button_never).isEnabled());
        expiry.findViewById(R.id.button_on_date).performClick();
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> !((WeblinkResult) RequestExecutorService.executeRequest(new WeblinkRequest(SyncPrefs.getAccessToken(), PATH))).getExpirationDate().isEmpty());
        long expires = ResponseUtils.parseDate(((WeblinkResult) RequestExecutorService.executeRequest(new WeblinkRequest(SyncPrefs.getAccessToken(), PATH))).getExpirationDate());
        // 86,400,000 ms is one day, so the expiry must fall after now + 6 days and at most now + 8
        // days, which allows a day either side of seven.
        assertTrue(expires > System.currentTimeMillis() + 6 * 86_400_000L && expires <= System.currentTimeMillis() + 8 * 86_400_000L);

        linkOption(activity, "Remove password");
        Ui.waitFor(() -> Ui.texts().contains("Remove the password from this link?"));
        Ui.withText("OK").performClick();
        // Removing the password makes the plain URL answer 200 again.
        Ui.waitFor(() -> open(url) == 200);

        linkOption(activity, "Delete link");
        Ui.waitFor(() -> currentLinkId() == null);
        // After deletion the server has no link for the folder, and the old URL answers 404.
        assertEquals(404, open(url));
    }

    // Reopens "Get link" on the folder, which for a folder with a link offers its options, then
    // clicks the row with the given label.
    private static void linkOption(MainActivity activity, String option) throws Exception {
        FileOperationsTest.chooseOption("Plans", activity.getString(R.string.menu_get_link));
        Ui.clickRow(option);
    }

    @Test
    public void linkUnderPasswordPolicyIsCreatedWithPassword() throws Exception {
        // Set before the activity opens, so the first "Get link" already meets this policy and
        // asks for a password.
        network.server().setPolicyRule("read", true, true, 7, "none");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseTest.openFiles(activity);
        FileOperationsTest.chooseOption("Plans", activity.getString(R.string.menu_get_link));
        Ui.waitFor(() -> FileOperationsTest.inWindows(EditText.class) != null);
        ((EditText) FileOperationsTest.inWindows(EditText.class)).setText("s3cret");
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the e-mail carries the link's own address, which opens with the password
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(401, open(url));
        assertEquals(200, open(url + "?password=s3cret"));
        long expires = ResponseUtils.parseDate(((WeblinkResult) RequestExecutorService.executeRequest(new WeblinkRequest(SyncPrefs.getAccessToken(), PATH))).getExpirationDate());
        assertTrue(expires > System.currentTimeMillis() + 6 * 86_400_000L && expires <= System.currentTimeMillis() + 8 * 86_400_000L);
    }

    @Test
    public void policyRefusalsAreReported() throws Exception {
        network.server().setPolicyRule("read", false, false, 0, "none");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseTest.openFiles(activity);
        FileOperationsTest.chooseOption("Plans", activity.getString(R.string.menu_get_link));
        // Under this policy no link is created; only the permission message appears.
        Ui.waitFor(() -> Ui.texts().contains("You do not have permission to create a link here."));
        assertNull(currentLinkId());

        network.server().setPolicyRule("read", true, true, 7, "none");
        // Sends the create request directly, bypassing the screen. A non-zero code counts as a
        // refusal, and String.valueOf(created) is shown if the check fails.
        TaskResult created = RequestExecutorService.executeRequest(new app.sync.request.CreateWeblinkRequest(0, SyncPrefs.getAccessToken(), PATH, null));
        assertTrue(String.valueOf(created), created.getCode() != 0);
        assertNull(currentLinkId());
    }

    // Reads the folder's link from the server on each call; a null id is taken as no link.
    private static String currentLinkId() {
        return ((WeblinkResult) RequestExecutorService.executeRequest(new WeblinkRequest(SyncPrefs.getAccessToken(), PATH))).getId();
    }

    // A new client per call; try-with-resources closes the response. Only the status code is
    // returned, and a network failure throws.
    private static int open(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }
}
