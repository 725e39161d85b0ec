/*
 * These Robolectric tests cover the settings page, which is opened in MainActivity through
 * showFragmentById and checked against a stub server with Ann signed in. The first test sets a
 * passcode before building the activity, then taps through lock period, push and sign-out. After
 * each tap it checks the stored SyncPrefs value and the visible state. The second test gets one
 * file into the local cache by uploading it, syncing its folder and running the download service.
 * It then checks the size the page shows and that clearing the cache deletes the file. All waiting
 * goes through Ui.waitFor, whose loop runs JobHost jobs and the main looper.
 */
package net.serverdata.sharesync.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.util.SyncPrefs;

import app.sync.db.SyncDatabaseHelper;
import app.sync.request.SyncFolderTask;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.LoginActivity;
import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings page: passcode lock period, push toggle, cache size and clearing, sign out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class SettingsTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        // A fresh server per test keeps users and files from leaking into the next test.
        network = StubNetwork.start();
        network.server().addUser("ann@example.com", "Ann");
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void lockPeriodPushAndSignOut() throws Exception {
        // The passcode is stored before the activity is built, so the settings page starts with a
        // passcode in place.
        SyncPrefs.setPasscode("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragmentById(10);
        // The fragment's views exist only after the main looper has run, so the test waits for the
        // period row before tapping it.
        Ui.waitFor(() -> main.findViewById(R.id.passcode_period) != null);

        main.findViewById(R.id.passcode_period).performClick();
        Ui.clickRow("After 15 minutes");
        // 15 minutes is 15 × 60 × 1000 = 900000, so the stored timeout is in milliseconds.
        assertEquals(900000L, SyncPrefs.getLockTimeout());

        View push = main.findViewById(R.id.push_checkbox_layout);
        // The test expects push to be on before this single tap; checking both the stored flag and
        // the checkbox keeps the preference and the view in step.
        push.performClick();
        assertFalse(SyncPrefs.isPushEnabled());
        assertFalse(((CheckBox) push.findViewById(R.id.setting_item_checkbox)).isChecked());

        main.findViewById(R.id.setting_logout).performClick();
        // Sign-out asks for confirmation in a dialog; Ui.texts reads every window, so the dialog's
        // OK is found.
        Ui.waitFor(() -> Ui.texts().contains("OK"));
        Ui.withText("OK").performClick();
        Ui.waitFor(main::isFinishing);
        // getNextStartedActivity returns the intent that Robolectric recorded when the activity
        // start was requested.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SyncPrefs.getAccessToken().isEmpty());
    }

    @Test
    public void cacheSizeIsShownAndClearingRemovesTheFile() throws Exception {
        Session.mountStorage();
        Session.upload("/ann/filesync", "notes.txt", "cached notes".getBytes(StandardCharsets.UTF_8));
        // The folder is synced before the download intent is sent for its file.
        RequestExecutorService.executeRequest(new SyncFolderTask(SyncPrefs.getAccessToken(), "/ann/filesync", "/ann/filesync"));
        // The download service is started directly; JobHost.runStartedServices inside the wait
        // loop lets it run while the test polls.
        RuntimeEnvironment.getApplication().startService(RestClient.downloadIntent("/ann/filesync/notes.txt", "/ann/filesync/notes.txt", true, false));
        Ui.waitFor(() -> {
            JobHost.runStartedServices();
            // "cached notes" is 12 bytes in UTF-8, so a local file of length 12 means the whole
            // download has landed.
            return !SyncDatabaseHelper.getNonOfflineFileRecords().isEmpty()
                    && new File(SyncDatabaseHelper.getNonOfflineFileRecords().get(0).getLocalPath()).length() == 12;
        });
        File cached = new File(SyncDatabaseHelper.getNonOfflineFileRecords().get(0).getLocalPath());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragmentById(10);
        Ui.waitFor(() -> main.findViewById(R.id.clear_cache) != null);
        TextView size = main.findViewById(R.id.clear_cache).findViewById(R.id.setting_item_size);
        // "12 Bytes" matches the length of the one cached file.
        Ui.waitFor(() -> size.isShown() && "12 Bytes".contentEquals(size.getText()));
        assertTrue(cached.exists());

        main.findViewById(R.id.clear_cache).findViewById(R.id.setting_item_clear).performClick();
        // After clearing, the page reads "0 Bytes" and the file recorded in the database is gone
        // from disk.
        Ui.waitFor(() -> size.isShown() && "0 Bytes".contentEquals(size.getText()));
        assertFalse(cached.exists());
    }
}
