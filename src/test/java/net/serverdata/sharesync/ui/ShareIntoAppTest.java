/*
 * A Robolectric test shares two files from another app into SelectUploadLocationActivity through
 * an ACTION_SEND_MULTIPLE intent, against a stub server. Setup installs a test WorkManager with a
 * synchronous executor, reports external storage as mounted and grants the storage and media read
 * permissions before Ann signs in. One shared file has the name of a file already on the server,
 * so after a folder is picked the upload raises a name clash. The test then requires that Keep
 * both stores the copy as "minutes (1).txt", leaves the server's original unchanged and uploads
 * the other file under its own name.
 */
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
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StubNetwork;
import sync.cache.SyncCache;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** Files shared into the app are uploaded to the folder the user picks; Keep both puts a taken name's copy under a free name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class ShareIntoAppTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        Application app = RuntimeEnvironment.getApplication();
        // The test WorkManager must be set up before anything asks for WorkManager; with
        // SynchronousExecutor, enqueued work runs on the calling thread, so uploads can finish
        // inside waitFor.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The shared files are written under the external storage directory, which must report
        // mounted for them to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both the older storage permissions and the newer per-media ones are granted, so the
        // permission check passes whichever SDK level Robolectric runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void sharedFilesAreUploadedToThePickedFolder() throws Exception {
        byte[] earlier = "minutes kept on the server".getBytes(StandardCharsets.UTF_8);
        // A minutes.txt is put on the server first, so the shared file of the same name clashes
        // with it.
        Session.upload("/ann/filesync", "minutes.txt", earlier);
        File shared = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
        byte[] content = "shared from another app".getBytes(StandardCharsets.UTF_8);
        Files.write(shared.toPath(), content);
        File agenda = new File(Environment.getExternalStorageDirectory(), "agenda.txt");
        Files.write(agenda.toPath(), "the agenda".getBytes(StandardCharsets.UTF_8));
        // Both files travel as file URIs in one EXTRA_STREAM list, so a single folder pick serves
        // them both.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(shared), Uri.fromFile(agenda))));

        SelectUploadLocationActivity activity = Robolectric.buildActivity(SelectUploadLocationActivity.class, send).setup().get();
        ListView folders = activity.findViewById(R.id.structure_list);
        // Rows exist only once the folder list has loaded, so the test waits before clicking the
        // first one.
        Ui.waitFor(() -> folders.getChildCount() > 0);
        // the first root folder, /ann/filesync
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        // The button must be enabled and the folder's listing must be cached before the tap, so
        // that the clash with minutes.txt is there to be found.
        Ui.waitFor(() -> activity.findViewById(R.id.button_move).isEnabled());
        // the folder's listing has arrived
        Ui.waitFor(() -> SyncCache.getInstance().getItem("/ann/filesync/minutes.txt") != null);
        activity.findViewById(R.id.button_move).performClick();
        // "1 of 2 files already exist": Keep both
        Ui.waitFor(() -> Ui.texts().contains("Keep both"));
        // Only one of the two files clashes, so the choice applies to minutes.txt alone.
        Ui.withText("Keep both").performClick();

        // Each upload is awaited on its own, since the two complete independently.
        Ui.waitFor(() -> network.server().fileContent("/ann/filesync/agenda.txt") != null);
        // The free name puts " (1)" before the extension, so minutes.txt becomes minutes (1).txt.
        Ui.waitFor(() -> network.server().fileContent("/ann/filesync/minutes (1).txt") != null);
        // The renamed copy must hold the shared bytes, while the original still holds its earlier
        // bytes, so nothing was overwritten.
        assertArrayEquals(content, network.server().fileContent("/ann/filesync/minutes (1).txt"));
        assertArrayEquals(earlier, network.server().fileContent("/ann/filesync/minutes.txt"));
    }
}
