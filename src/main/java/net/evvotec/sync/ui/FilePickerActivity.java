/*
 * Lets the user browse a tree of sync items and download a chosen file. Tapping a folder pushes
 * the current folder onto folderStack and starts a folder request (type 8). The list is then
 * rebuilt either from seven fixed root entries, when no folder id is set, or from SyncCache for
 * the current id. Request results arrive in onRequestFinished, which refreshes the list or opens a
 * dialog; the answers to that dialog come back through onPositiveResult and onNegativeClick.
 * Tapping a file shows a download-progress dialog and starts the download service, whose
 * broadcasts are received only between onResume and onPause.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.NetworkState;
import androidx.lifecycle.u0_2;

import app.ui.lists.StructureListAdapter;

import sync.cache.SyncCache;

import app.roots.RootConstants;

import app.dialogs.DialogFactory;
import app.dialogs.DownloadCancelListener;
import app.dialogs.DownloadProgressDialogFragment;
import app.dialogs.TwoButtonsResultListener;

import app.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import app.sync.model.FolderItem;
import app.sync.model.SyncItem;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RequestFragment;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

import paths.PathUtils;

import app.sync.request.ClearSessionRequest;
import app.sync.request.DeviceRegisterTask;
import app.sync.request.SyncFolderTask;
import app.sync.request.UploadQueueRequest;

import results.NavigationEvent;
import results.TaskResult;

import tasks.CacheCleanupTask;

public class FilePickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, TwoButtonsResultListener, DownloadCancelListener {
    /**
     * Passed to setResult in onCreate, so the caller gets 0 (the value of
     * Activity.RESULT_CANCELED) unless a later call replaces it.
     */
    public static final int NO_REQUEST = 0;
    protected LinearLayout emptyView;
    private ListView listView;
    /**
     * Set from the item's key by navigateTo; empty at the top level.
     */
    private String currentPath = "";
    /**
     * Set from the item's path by navigateTo. When empty, loadEntries shows the root list and
     * startOperation runs even while offline.
     */
    private String currentId = "";
    private SyncItem currentFolder;
    /**
     * Cleared and refilled in place by loadEntries, then handed to the adapter by refreshList.
     */
    private ArrayList entries = new ArrayList();
    /**
     * Built once, on the first visit to the top level, and reused on every later visit.
     */
    private ArrayList rootEntries;
    /**
     * Folders opened before the current one. It can hold null for the top level, because
     * onItemClick pushes currentFolder while it is still null.
     */
    private final Stack folderStack = new Stack();
    /**
     * The last file passed to openEntry, read again for a cancel request and for the retry with
     * tag 107.
     */
    private SyncItem selectedEntry;
    private final DownloadBroadcastReceiver receiver = new FilePickerDownloadReceiver(this);

    /**
     * Gives the receiver class access to the private selectedEntry.
     */
    static SyncItem getSelectedEntry(FilePickerActivity activity) {
        return activity.selectedEntry;
    }

    /**
     * Cancels the download of the last opened entry, and does nothing if no entry has been opened
     * yet.
     */
    @Override
    public final void onCancelRequested() {
        SyncItem syncItem = this.selectedEntry;
        if (syncItem != null) {
            startService(RestClient.cancelDownloadIntent(syncItem.getKey()));
        }
    }

    /**
     * Any open dialog is first replaced with a progress dialog (id 22), which is stored in
     * dialogFragment so later calls can dismiss it. The download service is then asked for the
     * item. itemSelected is false for list taps and true when tag 107 retries the same entry.
     */
    public final void openEntry(SyncItem entry, boolean itemSelected) {
        this.selectedEntry = entry;
        dismissDialog();
        String path = entry.getKey();
        Bundle args = new Bundle();
        args.putInt("dialog_id", 22);
        args.putString("message", PathUtils.getName(path));
        args.putString("arg_filepath", path);
        DownloadProgressDialogFragment dialog = new DownloadProgressDialogFragment();
        dialog.setArguments(args);
        DialogFactory.showDialog(this, dialog);
        this.dialogFragment = dialog;
        this.startService(RestClient.downloadIntent(entry.getKey(), entry.getPath(), true, itemSelected));
    }

    @Override
    public final void onCreate(Bundle savedState) {
        // Saved state is handed to SyncAppManager before any views are built.
        super.onCreate(savedState);
        setResult(NO_REQUEST, null);
        if (savedState != null) {
            SyncAppManager.getInstance().restoreState(savedState);
        }
        getWindow().setSoftInputMode(3);
        setContentView(R.layout.activity_select_file);
        androidx.core.util.ActionBarUtils.init(this, null);
        emptyView = findViewById(R.id.empty_structure_layout);
        ImageView emptyViewImage = findViewById(R.id.empty_structure_image);
        TextView emptyViewText = findViewById(R.id.empty_structure_text_label);
        // The image and the label are set only when the layout contains both views.
        if (emptyViewImage != null && emptyViewText != null) {
            emptyViewImage.setImageResource(2131230993);
            emptyViewText.setText(R.string.empty_folder_label);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        listView = findViewById(R.id.structure_list);
        listView.setOnItemClickListener(this);
        initRestClientFragment();
        SyncAppManager.getInstance().resetActiveCount();
        entries = new ArrayList();
        listView.setAdapter(new StructureListAdapter(this, entries, false, null, null, null, null));
        // This runs while currentPath and currentId still hold their initial empty values, so the
        // first list shown is the root list.
        refreshList(true);
        currentPath = "";
        currentId = "";
        // The session is cleared, with a progress dialog, only when the manager reports that no
        // refresh is needed.
        if (!SyncAppManager.getInstance().isRefreshNeeded()) {
            restClientFragment.executeWithDialog(new ClearSessionRequest(), R.string.progress_dialog_text);
        }
    }

    @Override
    protected final void onResume() {
        // Records the get-content launch action on every resume.
        SyncAppManager.getInstance().setLaunchAction(Intent.ACTION_GET_CONTENT);
        super.onResume();
        receiver.register(this);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        receiver.unregister(this);
    }

    @Override
    protected final String getScreenTag() {
        return "FilePickerActivity";
    }

    @Override
    protected final void handleInactive() {
        updateLastActiveTime();
    }

    /**
     * Reloads entries and pushes them into the adapter, then shows either the empty view or the
     * list. recreate=true keeps the scroll position; false jumps to the first row when there is
     * one. An IllegalStateException is printed and the previous screen is left as it was.
     */
    private void refreshList(boolean recreate) {
        try {
            loadEntries();
            ((StructureListAdapter) listView.getAdapter()).setItems(entries);
            ((StructureListAdapter) listView.getAdapter()).notifyDataSetChanged();
            boolean empty = entries.isEmpty();
            if (empty) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            if (!empty && !recreate) {
                listView.setSelection(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        boolean superCalled = false;
        // For example, after root → A → B the stack is [null, A]. The first back press shows A,
        // the second shows the top level, and the third cancels any request and leaves the screen.
        if (folderStack.isEmpty()) {
            restClientFragment.cancelRequest();
        } else {
            SyncItem previousFolder = (SyncItem) folderStack.pop();
            navigateTo(previousFolder, true);
            superCalled = true;
        }
        if (!superCalled) {
            SyncAppManager.getInstance().resetFlags();
            (new CacheCleanupTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (!SyncAppManager.getInstance().hasListeners()) {
                FileUtils.deleteUnlistedFiles(FileUtils.getAppStorageDir() + File.separator + "Upload_Cache", null);
            }
            finish();
        }

    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        (new CacheCleanupTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True for null or for an empty string.
     */
    private static boolean isBlank(String s) {
        return TextUtils.isEmpty(s) || s.equalsIgnoreCase("");
    }

    /**
     * The previous request is cancelled first, so only one runs at a time. While offline inside a
     * folder, the list is only refreshed from the cache. In background mode, cached content is
     * shown before the request goes out. Types other than 30 (device registration) and 8 (folder
     * sync) send no request.
     */
    private void startOperation(int type, boolean background) {
        restClientFragment.cancelRequest();
        if (NetworkState.isOnline() || isBlank(currentId)) {
            if (background) {
                refreshList(false);
            }
            RequestFragment fragment = restClientFragment;
            // Background requests run without a progress dialog.
            if (type == 30) {
                DeviceRegisterTask task = new DeviceRegisterTask(androidx.core.util.SyncPrefs.getAccessToken(), currentPath, currentId, androidx.core.util.SyncPrefs.getFcmToken());
                if (background) {
                    fragment.execute(task);
                } else {
                    fragment.executeWithDialog(task, R.string.progress_dialog_text);
                }
            } else if (type == 8) {
                SyncFolderTask task = new SyncFolderTask(androidx.core.util.SyncPrefs.getAccessToken(), currentPath, currentId);
                if (background) {
                    fragment.execute(task);
                } else {
                    fragment.executeWithDialog(task, R.string.progress_dialog_text);
                }
            }
        } else {
            refreshList(false);
        }
    }

    /**
     * null means the top level. A request is started only for the top level or for a folder; any
     * other item only updates the current fields.
     */
    private void navigateTo(SyncItem item, boolean background) {
        currentFolder = item;
        if (item == null) {
            currentPath = "";
            currentId = "";
        } else {
            String path = item.getKey();
            String id = item.getPath();
            currentPath = path;
            currentId = id;
        }
        if (currentFolder == null || currentFolder.isFolder()) {
            startOperation(8, background);
        }
    }

    /**
     * The title is chosen in this order: the offline folder name; then, for a root path or a blank
     * id, the matching root title, falling back to the login title; otherwise the folder's own
     * title. The loop reads the first seven items of ROOTS and ROOT_TITLES.
     */
    private void loadEntries() {
        entries.clear();
        String folderName;
        final int[] rootResourceIds = RootConstants.ROOT_TITLES;
        final String[] rootParentIds = RootConstants.ROOTS;
        if (PathUtils.isOfflinePath(currentPath)) {
            androidx.core.util.ActionBarUtils.setTitle(this, getString(R.string.offline_files_folder_name));
        } else if (PathUtils.isRootPath(currentPath) || isBlank(currentId)) {
            String parent = PathUtils.getName(currentPath);
            folderName = null;
            for (int i = 0; i < 7; ++i) {
                if (parent.equals(rootParentIds[i])) {
                    folderName = getString(rootResourceIds[i]);
                    break;
                }
            }
            if (folderName == null) {
                folderName = getString(R.string.login_actionbar_title);
            }
            androidx.core.util.ActionBarUtils.setTitle(this, folderName);
        } else {
            androidx.core.util.ActionBarUtils.setTitle(this, currentFolder == null ? "" : currentFolder.getTitle());
        }
        ArrayList itemsToAdd;
        if (isBlank(currentId)) {
            if (rootEntries == null) {
                ArrayList newRoot = new ArrayList();

                for (int i = 0; i < 7; i++) {
                    String rootPath = PathUtils.getRootPath(rootParentIds[i]);
                    newRoot.add(new FolderItem(rootPath, rootPath, getString(rootResourceIds[i]), 3));
                }

                rootEntries = newRoot;
            }
            itemsToAdd = rootEntries;
        } else {
            // A null result from the cache leaves entries empty, so the empty view is shown.
            itemsToAdd = SyncCache.getInstance().getItems(currentId);
        }
        if (itemsToAdd != null) {
            entries.addAll(itemsToAdd);
        }
        // Fast scroll turns on above 50 rows, so 51 rows enable it and 50 do not.
        listView.setFastScrollEnabled(entries != null && entries.size() > 50);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Clears the menu every time it is prepared, so no action items appear; returning true
        // still lets the menu be shown.
        menu.clear();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // A folder pushes the current folder and opens the tapped one in the background; any other
        // item starts a download.
        SyncItem selectedItem = (SyncItem) entries.get(position);
        if (selectedItem.isFolder()) {
            folderStack.push(currentFolder);
            navigateTo(selectedItem, true);
        } else {
            openEntry(selectedItem, false);
        }
    }

    @Override
    public final void onPositiveResult(int tag, Bundle extras) {
        super.onPositiveResult(tag, extras);
        // The tags match the dialogs created in onRequestFinished. 2 and 3 close the screen, 8
        // resets to the top level, 7 queues an upload with the folder stack, 105 launches the
        // intent from u0_2.f() and closes, and 107 downloads the selected entry again with
        // itemSelected=true.
        switch (tag) {
            case 2:
            case 3:
                finish();
                break;
            case 8:
                folderStack.clear();
                navigateTo(null, true);
                break;
            case 7:
                restClientFragment.executeWithDialog(new UploadQueueRequest(androidx.core.util.SyncPrefs.getAccessToken(), folderStack, null), R.string.progress_dialog_text);
                break;
            case 105:
                startActivity(u0_2.f());
                finish();
                break;
            case 107:
                openEntry(selectedEntry, true);
                break;
        }

    }

    @Override
    public final void onNegativeClick(int tag) {
        // Declining dialog 105 closes the screen. The stored dialog reference is cleared for every
        // tag.
        if (tag == 105) {
            finish();
        }
        dialogFragment = null;
    }

    @Override
    public final void onRequestFinished(int tag, TaskResult result) {
        // Tags 8, 13 and 30 map result codes to dialogs. Code 13 shows dialog 2 only when external
        // storage is not in the shared state, and any unlisted code refreshes the list while
        // keeping the scroll position.
        switch (tag) {
            case 8:
            case 13:
            case 30:
                switch (result.getCode()) {
                    case 12:
                        dialogFragment = createDialog(105, null);
                        break;
                    case 13:
                        if (!Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
                            dialogFragment = createDialog(2, null);
                        }
                        break;
                    case 15:
                        dialogFragment = createFolderNotFoundDialog();
                        break;
                    case 16:
                        dialogFragment = createDialog(3, null);
                        break;
                    case 17:
                        dialogFragment = createDialog(8, null);
                        break;
                    default:
                        refreshList(true);
                }
                break;
            case 18:
                // On success the screen navigates to the event's item with a progress dialog; any
                // failure opens dialog 5.
                if (result.getCode() == 0) {
                    navigateTo(((NavigationEvent) result).getItem(), false);
                } else {
                    dialogFragment = createDialog(5, null);
                }
                break;
            case 23:
                // Device registration runs in the background when the cache already holds data,
                // and with a progress dialog when the cache is empty.
                startOperation(30, !SyncCache.getInstance().isEmpty());
        }

    }
}
