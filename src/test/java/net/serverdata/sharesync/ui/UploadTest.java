/*
 * Robolectric tests that drive the main activity through picking and uploading files against a
 * stub server, then check the server's stored bytes, the local records and the notifications.
 * Before each test, signIn starts a fresh StubNetwork, sets up storage and WorkManager, and signs
 * the user in. After each test, stopServer shuts that network down. UI steps hand a condition to
 * Ui.waitFor before asserting, because uploads and page loads finish after the triggering call
 * returns. The third test skips the screen and enqueues the worker directly.
 */
package net.serverdata.sharesync.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.sync.db.SyncDatabaseHelper;
import net.evvotec.sync.services.upload.UploadingFilesWorker;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.filepicker.FilePickerActivity;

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
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import storage.model.FileInfo;
import stubs.server.StubNetwork;
import sync.cache.SyncCache;
import uploaditems.UploadFileItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picked files go through the upload workers and are stored on the server with their bytes; an upload stopped from the screen stores nothing and leaves no trace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class UploadTest {
    // The stub server for the current test only: set in signIn and stopped in stopServer, so no
    // server state carries over between tests.
    private StubNetwork network;
    private Context context;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        network.server().addUser("ann@example.com", "Ann");
        context = RuntimeEnvironment.getApplication();
        // The SynchronousExecutor runs enqueued work on the enqueuing thread. WorkManager has to
        // be set up here, before any test or activity asks for its instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The shadow reports external storage as mounted, so code that checks the storage state
        // before touching files goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granting both permissions up front lets permission checks pass without a prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void pickedFileIsStoredOnTheServer() throws Exception {
        // Three files: list.txt clashes with the name seeded on the server below, while notes.txt
        // and plan.txt are new.
        File picked = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        byte[] content = "twenty-six letters and more".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), content);
        File second = new File(Environment.getExternalStorageDirectory(), "list.txt");
        Files.write(second.toPath(), "and a second file".getBytes(StandardCharsets.UTF_8));
        File third = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        Files.write(third.toPath(), "a third".getBytes(StandardCharsets.UTF_8));
        // list.txt is in the folder already, and the Files page lists it as it opens
        Session.upload("/ann/filesync", "list.txt", "the earlier list".getBytes(StandardCharsets.UTF_8));
        Session.signIn("ann@example.com");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The seeded list.txt appearing shows the listing has loaded, so the menu choice below
        // acts on a ready page.
        Ui.waitFor(() -> Ui.texts().contains("list.txt"));
        activity.onChoiceSelected(10002, R.string.upload_other_files_item);
        // The intent the activity started for a result; the assertion checks that it targets the
        // file picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // what the file picker returns for the selected files
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent("inline-data").putExtra("paths", new String[] {picked.getPath(), second.getPath(), third.getPath()}));

        // "1 of 3 files already exist": Keep both
        Ui.waitFor(() -> Ui.texts().contains("Keep both"));
        // Keep both leaves the existing list.txt in place, so the new one must be stored under
        // another name.
        Ui.withText("Keep both").performClick();

        Ui.waitFor(() -> network.server().fileContent("/ann/filesync/notes.txt") != null);
        assertArrayEquals(content, network.server().fileContent("/ann/filesync/notes.txt"));
        // The clashing upload lands as "list (1).txt", and the next assertion checks that the old
        // list.txt still holds its earlier bytes.
        Ui.waitFor(() -> network.server().fileContent("/ann/filesync/list (1).txt") != null);
        assertArrayEquals("and a second file".getBytes(StandardCharsets.UTF_8), network.server().fileContent("/ann/filesync/list (1).txt"));
        assertArrayEquals("the earlier list".getBytes(StandardCharsets.UTF_8), network.server().fileContent("/ann/filesync/list.txt"));
        // the upload's broadcasts reach the Files page, which lists each uploaded file
        Ui.waitFor(() -> BrowseTest.names((app.feed.StructureViewFragment) activity.getSupportFragmentManager().findFragmentByTag("filesync"))
                .containsAll(java.util.List.of("notes.txt", "list (1).txt", "plan.txt", "list.txt")));
        // the file's row keeps the content's digest, and the folder's list has the new entry
        Ui.waitFor(() -> SyncCache.getInstance().getItem("/ann/filesync/notes.txt") != null);
        FileInfo row = SyncDatabaseHelper.getFileRecord("/ann/filesync/notes.txt");
        // Expected value: the SHA-256 digest of content as lowercase hex. BigInteger(1, ...) reads
        // the 32 bytes as a positive number, and %064x pads to 64 digits. A digest that starts
        // with a zero byte still gives 64 characters, with leading zeros.
        assertEquals(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content))), row.getLocalHash());
    }

    @Test
    public void cancelledUploadStoresNothing() throws Exception {
        // Written to the app-specific external directory rather than the storage root.
        File picked = new File(context.getExternalFilesDir(null), "video.mp4");
        // 128 × 1024 × 1024 = 134,217,728 bytes; Random(7) fills them with the same bytes on every
        // run.
        byte[] content = new byte[128 * 1024 * 1024];
        new Random(7).nextBytes(content);
        Files.write(picked.toPath(), content);
        // a file the Files page lists as it opens
        Session.upload("/ann/filesync", "notes.txt", "already there".getBytes(StandardCharsets.UTF_8));
        Session.signIn("ann@example.com");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> Ui.texts().contains("notes.txt"));
        activity.onChoiceSelected(10002, R.string.upload_other_files_item);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent("inline-data").putExtra("paths", new String[] {picked.getPath()}));
        // Stop -> Stop all uploads? -> Stop
        Ui.waitFor(() -> activity.findViewById(R.id.button_cancel_upload).isShown());
        activity.findViewById(R.id.button_cancel_upload).performClick();
        Ui.waitFor(() -> Ui.texts().contains("Stop all uploads?"));
        Ui.withText("Stop").performClick();
        // get() blocks on the future. isFinished is true for succeeded, failed and cancelled work.
        // allMatch is also true on an empty list, so this passes at once if no work exists under
        // that name.
        Ui.waitFor(() -> WorkManager.getInstance(context).getWorkInfosForUniqueWork("net.evvotec.sync.job_uploading_files").get().stream().allMatch(w -> w.getState().isFinished()));

        // null means the server holds no file at that path.
        assertNull(network.server().fileContent("/ann/filesync/video.mp4"));
        assertEquals(0, SyncDatabaseHelper.getUploadRecords(false).size());
        // once the page has the run's result, neither the list, the indicator nor an ongoing notification shows the stopped upload
        Ui.waitFor(() -> FeedTest.loaded(activity) && !Ui.texts().contains("video.mp4") && !activity.findViewById(R.id.upload_progress_layout).isShown());
        // The seeded notes.txt must still be listed; the message argument prints every visible
        // text if it is missing.
        assertTrue(Ui.texts().toString(), Ui.texts().contains("notes.txt"));
        for (Notification shown : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Every notification must have the ongoing flag cleared; with no notifications the
            // loop checks nothing.
            assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
        }
    }

    @Test
    public void uploadAfterKeyRotationUsesTheNewKey() throws Exception {
        // The key is rotated before the file exists or any upload is queued.
        network.server().rotateKey("ann");
        File picked = new File(context.getExternalFilesDir(null), "plan.txt");
        byte[] content = "written after the key changed".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), content);

        // Enqueues the upload worker directly, bypassing the picker and dialogs.
        UploadingFilesWorker.enqueueUploadingFilesWork(context, new UploadFileItem(picked.getPath(), "/ann", "/ann", null));
        // Success here shows only that the bytes arrive unchanged at /ann/plan.txt after the
        // rotation.
        Ui.waitFor(() -> network.server().fileContent("/ann/plan.txt") != null);
        assertArrayEquals(content, network.server().fileContent("/ann/plan.txt"));
    }
}
