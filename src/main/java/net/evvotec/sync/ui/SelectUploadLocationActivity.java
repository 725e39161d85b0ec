/*
 * Lets the user pick a destination folder for content shared into the app, then queues one upload
 * per shared item into it. On creation the screen either sends the user to sign in or asks for
 * storage permission. Content URIs are copied on one background thread, with their futures kept in
 * pendingFutures and the local paths collected in uploadItems. The folder list fragment reports
 * the current folder through the FolderActionCallback methods, which enable Upload and start
 * server requests through restClientFragment. Pressing Upload counts name clashes into
 * duplicateItems and then starts WaitForUploadsTask, and dialog results with request code 109
 * decide how the clashes are uploaded.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.ActionBarUtils;
import androidx.core.util.SyncPrefs;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.dialogs.TwoButtonsResultListener;
import app.feed.FolderActionCallback;
import app.feed.SelectLocationFragment;
import app.files.FileUtils;
import app.files2.FileCopyTask;
import app.sync.model.SyncItem;
import app.sync.request.ClearSessionRequest;
import app.sync.request.DeviceRegisterTask;
import app.sync.request.SyncFolderTask;
import uploaditems.UploadFileItem;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.upload.UploadingFilesWorker;
import net.serverdata.sharesync.ui.R;
import paths.PathUtils;
import permission.PermissionManager;
import permission.PermissionType;
import results.TaskResult;
import sync.cache.SyncCache;

/**
 * Entry for files shared into the app (ACTION_SEND / ACTION_SEND_MULTIPLE): the user picks the
 * folder they are uploaded to. Shared content is copied to local files while the user chooses.
 */
public class SelectUploadLocationActivity extends BaseActivity implements FolderActionCallback,
        TwoButtonsResultListener {

    /**
     * Request code for the login screen; onActivityResult matches it to either go on to the
     * permission request or close.
     */
    private static final int REQUEST_LOGIN = 1013;

    private final PermissionManager permissionManager = new PermissionManager();
    /**
     * A single thread, so copies run one at a time in submit order; onDestroy shuts it down, which
     * lets queued copies finish but accepts no new ones.
     */
    private final ExecutorService copyExecutor = Executors.newSingleThreadExecutor();
    /**
     * One future per copied content URI, exposed through getPendingFutures so other code can wait
     * on the copies.
     */
    private final ArrayList<Future> pendingFutures = new ArrayList<>();
    /**
     * Local paths to upload, in share order; a path is added whether or not a copy was started for
     * it.
     */
    private final ArrayList<String> uploadItems = new ArrayList<>();
    /**
     * Subset of uploadItems whose file names already exist in the chosen folder; it is rebuilt on
     * each Upload click.
     */
    private final ArrayList<String> duplicateItems = new ArrayList<>();
    private SelectLocationFragment listFragment;
    private View uploadButton;

    /**
     * These static accessors return the live lists, not copies, so callers see and change this
     * activity's state.
     */
    static List<Future> getPendingFutures(SelectUploadLocationActivity activity) {
        return activity.pendingFutures;
    }

    static ArrayList<String> getUploadItems(SelectUploadLocationActivity activity) {
        return activity.uploadItems;
    }

    static int getDuplicateCount(SelectUploadLocationActivity activity) {
        return activity.duplicateItems.size();
    }

    /**
     * Reads the shared streams. Content is copied into the upload cache in the background; the
     * local paths are the items to upload.
     */
    static void loadSharedIntent(SelectUploadLocationActivity activity) {
        Intent intent = activity.getIntent();
        ArrayList<Uri> uris = new ArrayList<>();
        // SEND_MULTIPLE carries a list under EXTRA_STREAM and any other action is read as a single
        // stream; a missing extra just leaves the list empty.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                uris.addAll(streams);
            }
        } else {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                uris.add(stream);
            }
        }
        for (Uri uri : uris) {
            // For content URIs the resolved path is handed to FileCopyTask with the URI; for other
            // schemes the path is uploaded as it is.
            String localPath = FileUtils.resolveFilePath(activity, uri);
            if ("content".equals(uri.getScheme())) {
                activity.pendingFutures.add(activity.copyExecutor.submit(new FileCopyTask(localPath, uri, null)));
            }
            activity.uploadItems.add(localPath);
        }
        // With no stream at all the screen shows a not-found toast and finishes, so for example
        // ACTION_SEND without EXTRA_STREAM never reaches folder selection.
        if (activity.uploadItems.isEmpty()) {
            Toast.makeText(activity, R.string.file_not_found_dialog_text, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    static void requestStoragePermission(SelectUploadLocationActivity activity) {
        // Hands UploadLocationLoadTask to the permission manager as the step that follows the
        // storage request.
        activity.permissionManager.requestPermissions(activity, PermissionType.Storage, new UploadLocationLoadTask(activity, activity));
    }

    /**
     * Queues one upload per local file into the chosen folder and closes the screen.
     */
    static void startUploadsFrom(SelectUploadLocationActivity activity, List<String> items) {
        // The destination is read from the fragment when this runs, so it is whichever folder is
        // on screen when the button or dialog fires.
        String folderPath = activity.listFragment.getCurrentPath();
        String folderLinkPath = activity.listFragment.getCurrentLinkPath();
        for (String localPath : items) {
            UploadingFilesWorker.enqueueUploadingFilesWork(activity, new UploadFileItem(localPath, folderPath, folderLinkPath, null));
        }
        // An empty list queues nothing and shows no toast, but the screen still finishes.
        if (!items.isEmpty()) {
            Toast.makeText(activity, R.string.upload_started_message, Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }

    @Override
    protected final String getScreenTag() {
        return "SelectUploadLocationActivity";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the app-wide manager state from the saved bundle before any view or
            // fragment work.
            SyncAppManager.getInstance().restoreState(savedInstanceState);
        }
        setContentView(R.layout.activity_select_move_location);
        ActionBarUtils.init(this, null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A fragment kept by the fragment manager across recreation is reused through the tag "y",
        // so folder navigation survives; commitAllowingStateLoss avoids an exception if state was
        // already saved.
        listFragment = (SelectLocationFragment) getSupportFragmentManager().findFragmentByTag("y");
        if (listFragment == null) {
            listFragment = new SelectLocationFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_fragment, listFragment, "y");
            ft.commitAllowingStateLoss();
        }

        // The move-location layout is reused, and its move button is relabelled as Upload.
        uploadButton = findViewById(R.id.button_move);
        ((Button) uploadButton).setText(R.string.button_upload);
        uploadButton.setOnClickListener(new UploadClickListener());
        findViewById(R.id.button_cancel).setOnClickListener(new CancelClickListener());
        // Upload stays disabled until onFolderRenamed reports a writable destination.
        uploadButton.setEnabled(false);

        // restClientFragment must exist before the folder callbacks start requests through it.
        initRestClientFragment();

        // Without an account the user signs in first; the login screen returns OK for a share.
        if (SyncPrefs.getAccessToken() == null) {
            // The action and extras are forwarded so the login screen receives the same share.
            Intent login = new Intent(this, LoginActivity.class);
            login.setAction(getIntent().getAction());
            login.putExtras(getIntent());
            startActivityForResult(login, REQUEST_LOGIN);
        } else {
            // Already signed in, so the screen goes straight to the permission request with
            // UploadCompletionTask.
            permissionManager.requestPermissions(this, PermissionType.Storage, new UploadCompletionTask(this, this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login result is handled here; a cancelled or failed sign-in closes the screen.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                permissionManager.requestPermissions(this, PermissionType.Storage, new UploadCompletionTask(this, this));
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the permission manager can run the task waiting on this
        // requestCode.
        permissionManager.onRequestPermissionsResult(grantResults, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Queued copies still run after shutdown; the pending futures are not cancelled.
        copyExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up first walks back in the folder list and closes the screen only at the top.
            if (!listFragment.navigateBack()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts the items whose names are taken by files in the chosen folder, then waits for the
     * copies before the uploads start.
     */
    private void onUploadClicked() {
        duplicateItems.clear();
        // Uses the cached listing of the current folder, and counts no duplicates when nothing is
        // cached. Names compare case-insensitively and only against files, so Photo.JPG clashes
        // with an existing photo.jpg but not with a folder of that name; the break counts each
        // path once.
        ArrayList<SyncItem> existing = SyncCache.getInstance().getItems(listFragment.getCurrentLinkPath());
        if (existing != null) {
            for (String localPath : uploadItems) {
                String name = PathUtils.getName(localPath);
                for (SyncItem item : existing) {
                    if (item.isFile() && item.getTitle().equalsIgnoreCase(name)) {
                        duplicateItems.add(localPath);
                        break;
                    }
                }
            }
        }
        // duplicateItems is complete before the task starts, so getDuplicateCount gives the final
        // count.
        new WaitForUploadsTask(this, this).execute();
    }

    @Override
    public final void onRequestFinished(int requestCode, TaskResult result) {
        // Session errors take priority and end handling; result code 15 then shows the
        // folder-not-found dialog whatever the request was.
        if (showSessionErrorDialog(result.getCode())) {
            return;
        }
        if (result.getCode() == 15) {
            dialogFragment = createFolderNotFoundDialog();
            return;
        }
        switch (requestCode) {
            case 8:
            case 30:
                // For requests 8 and 30, result code 6 opens dialog 5 instead of reloading; any
                // other result reloads the list.
                if (result.getCode() == 6) {
                    dialogFragment = createDialog(5, null);
                } else {
                    listFragment.reloadList(true);
                }
                break;
            case 23:
                // Loads the list under request code 30, passing true as the second argument while
                // the cache is not yet initialized.
                listFragment.loadFiles(30, !SyncCache.getInstance().isInitialized());
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPositiveResult(int requestCode, Bundle bundle) {
        // super handles the shared dialog results first; the switch adds this screen's reactions.
        super.onPositiveResult(requestCode, bundle);
        switch (requestCode) {
            case 2:
            case 3:
                finish();
                break;
            case 105:
                startActivity(androidx.lifecycle.u0_2.f());
                finish();
                break;
            case 7:
            case 8:
                listFragment.resetNavigation();
                break;
            case 109:
                // A positive answer to 109 uploads every item, duplicates included, under their
                // own names.
                startUploadsFrom(this, uploadItems);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onNegativeClick(int requestCode) {
        // The stored dialog is cleared before any branch runs.
        dialogFragment = null;
        if (requestCode == 105) {
            finish();
        } else if (requestCode == 109) {
            // Keep both uploads the items with new names, and the others as copies under free
            // names; when all names are taken the button is Cancel and the user may pick another folder.
            ArrayList<String> newItems = new ArrayList<>(uploadItems);
            // removeAll drops every path equal to a duplicate; for example, three items with one
            // clash give one free-name upload and two plain uploads.
            newItems.removeAll(duplicateItems);
            if (!newItems.isEmpty()) {
                for (String localPath : duplicateItems) {
                    UploadingFilesWorker.enqueueUnderFreeName(this, localPath, listFragment.getCurrentPath(), listFragment.getCurrentLinkPath());
                }
                startUploadsFrom(this, newItems);
            }
        }
    }

    // FolderActionCallback

    @Override
    public final void onFolderRenamed(String path, String root) {
        // Enabled only for a non-empty path whose root is not read-only.
        uploadButton.setEnabled(!SelectLocationFragment.isNullOrEmpty(path) && !SyncItem.isReadOnly(root));
    }

    @Override
    public final void onFolderShareChanged(String type, String path, boolean refresh) {
        // A refresh runs the request silently, otherwise a progress dialog is shown; onItemUpdated
        // follows the same pattern.
        DeviceRegisterTask task = new DeviceRegisterTask(SyncPrefs.getAccessToken(), type, path, SyncPrefs.getFcmToken());
        if (refresh) {
            restClientFragment.execute(task);
        } else {
            restClientFragment.executeWithDialog(task, R.string.progress_dialog_text);
        }
    }

    /**
     * Files and read-only folders cannot take the upload.
     */
    @Override
    public final boolean canDrop(SyncItem item) {
        return !item.isFolder() || SyncItem.isReadOnly(item.getPath());
    }

    @Override
    public final void onRefresh() {
        // A refresh cancels whatever request restClientFragment has in progress.
        restClientFragment.cancelRequest();
    }

    @Override
    public final void onItemUpdated(String type, String path, boolean refresh) {
        SyncFolderTask task = new SyncFolderTask(SyncPrefs.getAccessToken(), type, path);
        if (refresh) {
            restClientFragment.execute(task);
        } else {
            restClientFragment.executeWithDialog(task, R.string.progress_dialog_text);
        }
    }

    @Override
    public final void onSelectionCleared() {
        // ClearSessionRequest is sent only while the session is not yet cleared, so a cleared
        // session is not cleared again.
        if (!SyncAppManager.getInstance().isSessionCleared()) {
            restClientFragment.executeWithDialog(new ClearSessionRequest(), R.string.progress_dialog_text);
        }
    }

    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves without uploading; copies already queued keep running until the executor has
            // drained.
            finish();
        }
    }

    private final class UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Delegates so that the duplicate check runs against the folder shown at click time.
            onUploadClicked();
        }
    }
}
