package net.serverdata.sharesync.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import net.evvotec.sync.ui.FilePickerActivity;
import net.evvotec.sync.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another app asks for a file: the login screen opens the cloud picker, the picked file is downloaded and handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class CloudFilePickerTest {
    private StubNetwork network;

    @Before
    public void signInWithAFile() throws Exception {
        network = StubNetwork.start();
        // Ann is registered on the stub server before the test signs in as her.
        network.server().addUser("ann@example.com", "Ann");
        Session.mountStorage();
        Session.signIn("ann@example.com");
        Session.upload("/ann/filesync", "notes.txt", "picked notes".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void pickedCloudFileIsReturnedToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A GET_CONTENT intent for any type makes the login screen act as a picker for the caller.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")).setup().get();
        // The picker is started asynchronously, so the test waits for it.
        Ui.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());

        // The picker is built from the very intent the login screen started, so it gets the same
        // extras.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        Ui.clickRow(app.getString(R.string.drawer_main));
        Ui.clickRow("notes.txt");
        // The picker only finishes after its download, so each poll also runs the services it
        // started.
        Ui.waitFor(() -> {
            JobHost.runStartedServices();
            return picker.isFinishing();
        });

        // Robolectric does not pass results between activities, so the picker's result is handed
        // to the login screen by hand.
        shadowOf(login).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The FileProvider is created from its manifest entry so that the returned content URI can
        // be opened.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("net.serverdata.sharesync.ui.fileprovider", PackageManager.GET_META_DATA));
        try (InputStream in = app.getContentResolver().openInputStream(shadowOf(login).getResultIntent().getData())) {
            assertEquals("picked notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
