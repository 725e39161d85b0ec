package net.serverdata.sharesync.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import net.evvotec.sync.ui.SelectUploadLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** A file shared into the app is uploaded to the folder the user picks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class ShareIntoAppTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void sharedFileIsUploadedToThePickedFolder() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
        byte[] content = "shared from another app".getBytes(StandardCharsets.UTF_8);
        Files.write(shared.toPath(), content);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)).setType("text/plain");

        SelectUploadLocationActivity activity = Robolectric.buildActivity(SelectUploadLocationActivity.class, send).setup().get();
        ListView folders = activity.findViewById(R.id.structure_list);
        Ui.waitFor(() -> folders.getChildCount() > 0);
        // the first root folder, /ann/filesync
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Ui.waitFor(() -> activity.findViewById(R.id.button_move).isEnabled());
        activity.findViewById(R.id.button_move).performClick();

        Ui.waitFor(() -> network.server().fileContent("/ann/filesync/minutes.txt") != null);
        assertArrayEquals(content, network.server().fileContent("/ann/filesync/minutes.txt"));
    }
}
