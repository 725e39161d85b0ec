package net.serverdata.sharesync.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.core.util.SyncPrefs;
import androidx.work.Configuration;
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
import static org.robolectric.Shadows.shadowOf;

/** Turning camera upload on in the settings uploads the device's photos to the pictures folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class CameraUploadTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MediaStoreStub.install();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void switchingCameraUploadOnUploadsPhotos() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File photo = new File(MediaPickerTest.addImage(new File(dcim, "IMG_0001.jpg"), 100));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showFragmentById(10);
        Ui.waitFor(() -> activity.findViewById(R.id.setting_camera_upload) != null);
        activity.findViewById(R.id.setting_camera_upload).performClick();
        Ui.clickRow("On");

        Ui.waitFor(() -> network.server().fileContent("/ann/pictures/IMG_0001.jpg") != null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), network.server().fileContent("/ann/pictures/IMG_0001.jpg"));
    }
}
