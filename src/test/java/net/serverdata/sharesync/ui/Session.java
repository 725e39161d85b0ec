package net.serverdata.sharesync.ui;

import android.net.Uri;

import androidx.core.util.SyncPrefs;

import app.sync.request.FileUploadRequest;
import app.sync.request.FolderCreateTask;
import app.sync.request.LoginPageRequest;
import app.sync.request.SetupRequest;
import net.evvotec.sync.services.RequestExecutorService;
import results.LoginPageResult;
import results.TaskResult;
import sync.cache.SyncCache;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

/** Signs a user in through the app's own login requests against the server replacement, as LoginActivity does. */
final class Session {
    private Session() {
    }

    static void signIn(String email) throws Exception {
        // The login screen gives the device its client id before signing in (LoginFragment.onViewCreated).
        if (SyncPrefs.getDeviceId().isEmpty()) {
            // The id is set only when empty, so later sign-ins keep the same device id.
            SyncPrefs.setDeviceId(UUID.randomUUID().toString());
        }
        // The device id doubles as the sync url, which PushTest uses to find this client on the
        // server.
        SyncCache.getInstance().setSyncUrl(SyncPrefs.getDeviceId());
        LoginPageResult page = (LoginPageResult) RequestExecutorService.executeRequest(new LoginPageRequest(email, "en"));
        // Posting the login form yields a redirect whose pod_id and accesscode query parameters
        // feed the setup request.
        Uri redirect = Uri.parse(Ui.postForm(page.getUrl(), page.getRequestBody()));
        TaskResult setup = RequestExecutorService.executeRequest(
                SetupRequest.create(email, redirect.getQueryParameter("pod_id"), redirect.getQueryParameter("accesscode"), false));
        // Setup must give code 0; on failure the message shows the whole result.
        assertEquals(String.valueOf(setup), 0, setup.getCode());
    }

    /** The device's part: external storage is mounted and has free space, as the downloads check. */
    static void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // 1 << 20 = 1048576 blocks in all, with 1 << 19 = 524288 free and available, so half the
        // storage is free.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.files.FileUtils.getAppStorageDir(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Creates the folder and uploads a file into it through the app's own requests, as the upload pipeline does. */
    static void upload(String folder, String name, byte[] content) throws Exception {
        // The parent is created first, because a folder under a missing parent gives 15. This
        // covers one missing level: /ann/filesync/docs creates /ann/filesync, then docs. Neither
        // result is checked, so existing folders do not stop the upload.
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), paths.PathUtils.getParentPath(folder)));
        RequestExecutorService.executeRequest(new FolderCreateTask(SyncPrefs.getAccessToken(), folder));
        // The staging file in the cache dir is named after the upload, so a later upload with the
        // same name overwrites it.
        File local = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(local.toPath(), content);
        TaskResult result = RequestExecutorService.executeRequest(new FileUploadRequest(SyncPrefs.getAccessToken(), local.getPath(), folder, folder));
        assertEquals(String.valueOf(result), 0, result.getCode());
    }
}
