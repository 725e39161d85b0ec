package net.serverdata.sharesync.ui;

import android.content.Context;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import net.evvotec.sync.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.files.FileUtils;

import static org.junit.Assert.assertEquals;

/** The login screen's config check creates the app's config file with the default cache size and its temporary folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class ConfigCheckerTest {

    @Test
    public void loginScreenCreatesConfigAndTempStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager must be initialised before the login activity is built.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        File config = new File(FileUtils.getAppStorageDir(), "app_config.txt");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skipping the tour leads to the screen with the Accept button.
        activity.findViewById(R.id.skip_tour).performClick();
        Ui.waitFor(() -> Ui.texts().contains("Accept"));
        Ui.withText("Accept").performClick();
        // Both the config file and the temporary folder are created asynchronously after Accept,
        // so the test waits for both.
        Ui.waitFor(() -> config.exists() && new File(FileUtils.getAppStorageDir(), "Temp_Storage").isDirectory());

        // The file holds only the cache size as text, with no newline.
        assertEquals("250", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
    }
}
