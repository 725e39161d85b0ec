package net.serverdata.sharesync.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Turning camera upload on in the settings uploads the device's photos, and those taken later, to the pictures folder, over Wi-Fi only by default. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class CameraUploadTest {
    /**
     * A stub server is started for each test in signIn and stopped in stopServer, so no test sees
     * another test's files.
     */
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        Application app = RuntimeEnvironment.getApplication();
        // The synchronous test WorkManager is set up before sign-in and before any activity, so
        // every WorkManager.getInstance call in the app gets this instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // External storage must be mounted, or the DCIM folder below could not be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Read permission for images and videos is granted up front, because the upload reads the
        // device's media.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MediaStoreStub.install();
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    /**
     * Replaces the active network with a connected, available one of the given ConnectivityManager
     * type, with subtype 0.
     */
    private void connect(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void switchingCameraUploadOnUploadsPhotos() throws Exception {
        // The test starts on mobile data, so the default "Wi-Fi only" setting has to hold the
        // first upload back.
        connect(ConnectivityManager.TYPE_MOBILE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File photo = new File(MediaPickerTest.addImage(new File(dcim, "IMG_0001.jpg"), 100));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showFragmentById(10);
        Ui.waitFor(() -> activity.findViewById(R.id.setting_camera_upload) != null);
        activity.findViewById(R.id.setting_camera_upload).performClick();
        Ui.clickRow("On");

        // on mobile data the "Wi-Fi only" upload waits for an unmetered network; the host's part: Wi-Fi comes
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // The run is queued after the setting changes, so the test polls until a constrained run
        // shows up.
        Ui.waitFor(() -> retry(workManager) != null);
        assertEquals(NetworkType.UNMETERED, retry(workManager).getConstraints().getRequiredNetworkType());
        // Nothing may reach the server while the device is still on mobile data.
        assertNull(network.server().fileContent("/ann/pictures/IMG_0001.jpg"));
        connect(ConnectivityManager.TYPE_WIFI);
        // The test WorkManager does not track constraints itself, so the driver must mark them met
        // by work id, after Wi-Fi is connected.
        WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication()).setAllConstraintsMet(retry(workManager).getId());

        Ui.waitFor(() -> network.server().fileContent("/ann/pictures/IMG_0001.jpg") != null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), network.server().fileContent("/ann/pictures/IMG_0001.jpg"));

        // a photo taken after the camera run has ended is uploaded too
        Ui.waitFor(() -> workManager.getWorkInfosForUniqueWork("net.evvotec.sync.job_uploading_files").get().stream().allMatch(w -> w.getState().isFinished()));
        // The second photo is only added after every run of the unique work has finished, so only
        // a later run can pick it up.
        File later = new File(MediaPickerTest.addImage(new File(dcim, "IMG_0002.jpg"), 200));
        Ui.waitFor(() -> network.server().fileContent("/ann/pictures/IMG_0002.jpg") != null);
        assertArrayEquals(Files.readAllBytes(later.toPath()), network.server().fileContent("/ann/pictures/IMG_0002.jpg"));
    }

    /** The upload run queued to wait for its constraints. */
    private static WorkInfo retry(WorkManager workManager) throws Exception {
        // The unique work name must match the one the app uses. Runs with NOT_REQUIRED are
        // skipped, and the result is null until one is enqueued.
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork("net.evvotec.sync.job_uploading_files").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED && info.getConstraints().getRequiredNetworkType() != NetworkType.NOT_REQUIRED) {
                return info;
            }
        }
        return null;
    }
}
