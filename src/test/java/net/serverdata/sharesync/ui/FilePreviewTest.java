/*
 * Runs one end-to-end preview scenario under Robolectric against a stub network that is started
 * before and stopped after the test. The test signs in, uploads a text file, syncs the folder,
 * then opens the file through the main activity and polls until a text preview fragment appears
 * whose local copy matches the upload byte for byte. It then drives the page callbacks to check
 * the spinner, opens the file in another app, rewrites the local copy between pause and resume,
 * and waits for the server to hold the new bytes. Finally it repeats the upload, sync and preview
 * path with a generated PNG.
 */
package net.serverdata.sharesync.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.util.SyncPrefs;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.feed.FileViewFragment;
import app.results.ImagePreviewFragment;
import app.results.TextPreviewFragment;
import app.sync.request.SyncFolderTask;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.MainActivity;
import stubs.server.StubNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Files opened from the list are downloaded, decrypted and previewed as text or image; an edit made in another app goes back to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class FilePreviewTest {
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
    public void openedFilesArePreviewedAndAnEditUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A SynchronousExecutor makes WorkManager run each piece of work on the calling thread, so
        // queued work completes before the enqueue call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Session.mountStorage();
        Session.signIn("ann@example.com");
        byte[] content = "first draft".getBytes(StandardCharsets.UTF_8);
        Session.upload("/ann/filesync/docs", "notes.txt", content);
        // The folder is synced after the upload so the app's view of the folder includes the new
        // file before the activity tries to open it.
        RequestExecutorService.executeRequest(new SyncFolderTask(SyncPrefs.getAccessToken(), "/ann/filesync/docs", "/ann/filesync/docs"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        String path = "/ann/filesync/docs/notes.txt";
        // The same path is passed as both the first and third list, and the size is the UTF-8 byte
        // count, 11 for "first draft".
        activity.openPreview(list(path), list("notes.txt"), list(path), list((long) content.length), false, 0, list(""));
        Ui.waitFor(() -> {
            // Services started by the preview request are run on every poll, because the fragment
            // can only appear after that work has run.
            JobHost.runStartedServices();
            return find(activity.getSupportFragmentManager(), TextPreviewFragment.class) != null;
        });
        TextPreviewFragment preview = find(activity.getSupportFragmentManager(), TextPreviewFragment.class);
        File local = new File(preview.getArguments().getString("arg_file_path"));
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        // The page engine reports a first progress step, then the end of the page.
        WebView page = preview.getView().findViewById(R.id.webveiw);
        View spinner = preview.getParentFragment().getView().findViewById(R.id.progressbar);
        // A progress of 30 is below completion, so the spinner must still be visible at this
        // point.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 30);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertEquals(View.GONE, spinner.getVisibility());

        ((FileViewFragment) preview.getParentFragment()).openFile();
        // The local file is rewritten while the activity is paused, and the test relies on resume
        // to send the change, which the poll below checks on the server.
        controller.pause();
        byte[] edited = "second draft, longer".getBytes(StandardCharsets.UTF_8);
        Files.write(local.toPath(), edited);
        controller.resume();
        Ui.waitFor(() -> Arrays.equals(edited, network.server().fileContent(path)));

        // A blank 40 by 30 image is enough here; it only has to be a PNG that can be decoded.
        BufferedImage photo = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        Session.upload("/ann/filesync/docs", "photo.png", png.toByteArray());
        RequestExecutorService.executeRequest(new SyncFolderTask(SyncPrefs.getAccessToken(), "/ann/filesync/docs", "/ann/filesync/docs"));
        String image = "/ann/filesync/docs/photo.png";
        activity.openPreview(list(image), list("photo.png"), list(image), list((long) png.size()), false, 0, list(""));
        Ui.waitFor(() -> {
            JobHost.runStartedServices();
            ImagePreviewFragment shown = find(activity.getSupportFragmentManager(), ImagePreviewFragment.class);
            // Waiting for a drawable, not just the fragment, means the test goes on only after the
            // image has been shown.
            return shown != null && ((ImageView) shown.getView().findViewById(R.id.image_view)).getDrawable() != null;
        });
        File picture = new File(find(activity.getSupportFragmentManager(), ImagePreviewFragment.class).getArguments().getString("arg_file_path"));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(picture.toPath()));
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... values) {
        // Arrays.asList returns a fixed-size list, so the values are copied into an ArrayList, the
        // type this helper returns for openPreview.
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Searches depth first and returns the first added fragment of the given type, or null if
     * there is none. Previews sit inside a parent fragment, which is why child managers are
     * searched, and only those of added fragments.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
