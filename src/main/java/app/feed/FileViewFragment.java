/*
 * Shows one synced file and keeps its local copy current: it asks a service for a download or an
 * update, embeds an image or text preview when the file name allows one, and otherwise offers to
 * open the file elsewhere. onActivityCreated takes the element and the file record from SyncCache
 * and starts cursor loaders only for what is missing, after which reloadForState starts the
 * transfer. The DownloadState field drives the widgets through updateViewForState, which needs the
 * views bound in onCreateView. After openFile, a FileObserver and a FileStamp snapshot let
 * onResume queue an upload of a changed copy when write or full-control permission allows it.
 */
package app.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.NetworkState;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import activities.ActionModeHost;
import app.analytics.DeviceCapabilities;

import app.files.FileUtils;
import paths.PathUtils;
import sharing.PermissionLevel;
import app.results.AutoHideFragment;
import app.results.FilePagerFragment;
import app.results.ImagePreviewFragment;
import app.results.PreviewFragment;
import app.results.PreviewListener;
import app.results.TextPreviewFragment;
import app.sync.db.ElementsColumns;
import app.sync.db.FilesColumns;
import app.sync.db.SyncDatabaseHelper;
import app.sync.model.FileItem;
import app.sync.model.SyncItem;
import uploaditems.UploadFileItem;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.upload.UploadingFilesWorker;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import storage.model.FileInfo;
import storage.model.OfflineState;
import sync.cache.SyncCache;

/**
 * Acts as the loader callback for its own two queries, as the listener of embedded previews, and
 * as the toolbar listener passed to the host's inflateMenu.
 */
public class FileViewFragment extends ActivityTrackingFragment implements PreviewListener, androidx.loader.app.LoaderManager.LoaderCallbacks, Toolbar.OnMenuItemClickListener {
    /**
     * The constructor creates the arguments bundle, so callers only fill in these values; the
     * priority flag is read once by reloadForState and then cleared.
     */
    private static final String ARG_FILE_ELEMENT = "arg_file_element";
    private static final String ARG_IS_INITIAL_FRAGMENT = "arg_initial_fragment";
    private static final String ARG_IS_PRIORITY_LOAD = "arg_is_priority_load";
    private static final String ARG_CAN_HIDE_ACTIONBAR = "arg_can_hide_actionbar";
    /**
     * Keys written in onSaveInstanceState and read back by the same names in onCreateView.
     */
    private static final String STATE = "state";
    private static final String STATE_ERROR = "state_error";
    private static final String STATE_HAS_UPGRADE = "has_upgrade";
    private static final String FILE_STATE = "file_state";
    // Loader ids unique to this instance
    private final int fileLoaderId = hashCode() + 1;
    private final int pathLoaderId = hashCode() + 2;
    /**
     * Registered in onAttach and unregistered in onDetach.
     */
    private final DownloadBroadcastReceiver downloadReceiver = new FileDownloadReceiver(this);
    private View previewContainer;
    private View contentView;
    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView errorText;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button openButton;
    private Button reloadButton;
    private MenuItem offlineMenuItem;
    private MenuItem openFileMenuItem;
    /**
     * Element row taken from SyncCache or from the path loader. It is a different object from the
     * argument element that getFileElement returns, and it stays null until one of those sources
     * supplies it.
     */
    private FileItem fileElement;
    /**
     * File record with the current and previous local paths and hashes. It stays null until the
     * cache or the file loader provides it, and until then getLocalPath returns null.
     */
    private FileInfo downloadInfo;
    /**
     * Progress snackbar for FILE_UPDATING. It is kept so that updateProgress can rewrite its text
     * and so that only one is created.
     */
    private com.google.android.material.snackbar.Snackbar snackbar;
    private PagerHost previewListener;
    private PreviewFragment previewFragment;
    /**
     * Host activity, cast in onAttach and cleared in onDetach, so each use checks it for null.
     */
    private FileViewListener callback;
    private boolean showActionBar = true;
    /**
     * Drives widget visibility. It starts as LOADING so the first reload requests a download, and
     * onCreateView restores it from saved state.
     */
    private DownloadState state = DownloadState.LOADING;
    /**
     * Zero means no error; any other value is a string resource shown together with the error
     * icon.
     */
    private int errorResId;
    /**
     * Set once both the element and the file record are available. It gates the reload in onResume
     * and the first reload after the file loader delivers.
     */
    private boolean hasLoaded;
    /**
     * While this is true, every redraw into READY_TO_OPEN shows the update confirmation snackbar.
     */
    private boolean hasUpgrade;
    /**
     * Watches the local copy after openFile. It is stopped in onPause, restarted in onResume and
     * dropped before an upload.
     */
    private FileObserver fileObserver;
    /**
     * Snapshot taken in openFile. onResume checks it against the current local path to decide
     * whether to upload, and it is saved across recreation.
     */
    private FileStamp syncTracker = new FileStamp();

    public FileViewFragment() {
        setArguments(new Bundle());
    }

    /**
     * These static bridges take the fragment as a parameter and expose its private fields and
     * methods to other code in this package. While the fragment is detached, callback is null and
     * the action is dropped.
     */
    static void handleCallbackAction(FileViewFragment fragment, int action) {
        if (fragment.callback != null) {
            // 104 is a delete request; the file is reported before it
            if (action == 104) {
                fragment.callback.onNameChanged(fragment.getFileRemoteId(), fragment.getFilePath());
            }
            fragment.callback.onSelect(action);
        }
    }

    /**
     * Clearing hasUpgrade keeps the update confirmation from appearing. A recoverable error shows
     * the reload button; an unrecoverable one also hides the offline, email, delete and open menu
     * items.
     */
    static void setErrorState(FileViewFragment fragment, int errorRes, boolean recoverable) {
        fragment.hasUpgrade = false;
        fragment.errorResId = errorRes;
        fragment.updateViewForState(recoverable ? DownloadState.FAIL_RECOVERABLE : DownloadState.FAIL_UNRECOVERABLE);
    }

    static String peekRemoteId(FileViewFragment fragment) {
        return fragment.getFileRemoteId();
    }

    static String peekFilePath(FileViewFragment fragment) {
        return fragment.getFilePath();
    }

    static String peekLocalPath(FileViewFragment fragment) {
        return fragment.getLocalPath();
    }

    static FileInfo peekDownloadInfo(FileViewFragment fragment) {
        return fragment.downloadInfo;
    }

    static void setDownloadInfo(FileViewFragment fragment, FileInfo downloadInfo) {
        fragment.downloadInfo = downloadInfo;
    }

    static FileItem peekFileElement(FileViewFragment fragment) {
        return fragment.fileElement;
    }

    static int peekFileLoaderId(FileViewFragment fragment) {
        return fragment.fileLoaderId;
    }

    static void startLoader(FileViewFragment fragment, int loaderId) {
        fragment.initLoader(loaderId);
    }

    static DownloadState peekState(FileViewFragment fragment) {
        return fragment.state;
    }

    static boolean peekOffline(FileViewFragment fragment) {
        return fragment.isAvailableOffline();
    }

    static com.google.android.material.snackbar.Snackbar peekSnackbar(FileViewFragment fragment) {
        return fragment.snackbar;
    }

    static PagerHost peekPreviewListener(FileViewFragment fragment) {
        return fragment.previewListener;
    }

    static FileStamp peekSyncTracker(FileViewFragment fragment) {
        return fragment.syncTracker;
    }

    static void setHasUpgrade(FileViewFragment fragment, boolean hasUpgrade) {
        fragment.hasUpgrade = hasUpgrade;
    }

    static void setProgress(FileViewFragment fragment, int progress, boolean indeterminate) {
        fragment.updateProgress(progress, indeterminate);
    }

    static void clearErrorCode(FileViewFragment fragment) {
        fragment.errorResId = 0;
    }

    static void triggerUpload(FileViewFragment fragment) {
        fragment.uploadIfPermitted();
    }

    /**
     * Re-enters the current state: LOADING restarts a plain download, FILE_UPDATING restarts an
     * update, and any other state only redraws.
     */
    private void reloadForState() {
        if (state == DownloadState.LOADING) {
            requestSync(false, getArguments().getBoolean(ARG_IS_PRIORITY_LOAD));
            // Clearing the flag after its first use means later reloads, for example from
            // onResume, request normal priority.
            getArguments().putBoolean(ARG_IS_PRIORITY_LOAD, false);
        } else if (state == DownloadState.FILE_UPDATING) {
            requestSync(true, getArguments().getBoolean(ARG_IS_PRIORITY_LOAD));
            getArguments().putBoolean(ARG_IS_PRIORITY_LOAD, false);
        } else {
            updateViewForState(state);
        }
    }

    private String getFilePath() {
        return getFileElement().getPath();
    }

    private String getFileName() {
        return getFileElement().getName();
    }

    private String getFileRemoteId() {
        return getFileElement().getRemoteId();
    }

    /**
     * While an update is downloading, the previous copy is the one on disk, so its path is
     * returned; in other states the current local path is returned.
     */
    private String getLocalPath() {
        if (downloadInfo == null) {
            return null;
        }
        if (state == DownloadState.FILE_UPDATING) {
            return downloadInfo.getPreviousLocalPath();
        } else {
            return downloadInfo.getLocalPath();
        }
    }

    /**
     * Element passed in the arguments. It supplies the name, path, remote id and previewability
     * even before the loaders finish.
     */
    private app.files.FileItem getFileElement() {
        return (app.files.FileItem) getArguments().getSerializable(ARG_FILE_ELEMENT);
    }

    /**
     * Returns an empty string while detached, because getString needs a context. isUpdate chooses
     * the update or the download wording, and an empty display name chooses the no_size variant;
     * for example, progress 40 with a display name formats the name and 40.
     */
    private String buildProgressMessage(int progress, boolean isUpdate) {
        if (getActivity() == null) {
            return "";
        }
        String displayName = getFileElement().getDisplayName();
        if (isUpdate) {
            if (TextUtils.isEmpty(displayName)) {
                return getString(R.string.update_progress_message_no_size, progress);
            } else {
                return getString(R.string.update_progress_message, displayName, progress);
            }
        } else if (TextUtils.isEmpty(displayName)) {
            return getString(R.string.download_progress_message_no_size, progress);
        } else {
            return getString(R.string.download_progress_message, displayName, progress);
        }
    }

    /**
     * Before the path loader fills fileElement, the cached state for the path is used instead. A
     * pending state counts as offline, so onPause does not cancel the transfer of a file that is
     * being added.
     */
    private boolean isAvailableOffline() {
        OfflineState offlineState;
        if (fileElement == null) {
            offlineState = SyncCache.getInstance().getState(getFilePath());
        } else {
            offlineState = fileElement.getFlags();
        }
        return offlineState.isOffline() || offlineState.isPending();
    }

    /**
     * Requires full control or write on the path. Without either, the local edit is not uploaded
     * and a priority re-download is requested instead.
     */
    private void uploadIfPermitted() {
        if (SyncItem.checkPermissionForPath(getFileRemoteId(), getFilePath(), PermissionLevel.PERMISSION_FULL_CONTROL, PermissionLevel.PERMISSION_WRITE)) {
            // The snapshot and the observer are discarded before the upload is queued; openFile
            // sets both up again on the next open.
            syncTracker.reset();
            if (fileObserver != null) {
                fileObserver.stopWatching();
                fileObserver = null;
            }
            String localPath = getLocalPath();
            // The upload goes to the parents of the element's key and path. When the element or
            // the local path is missing, nothing is queued, but the preview still reloads.
            if (fileElement != null && localPath != null) {
                UploadingFilesWorker.enqueueUploadingFilesWork(requireActivity(), new UploadFileItem(localPath, PathUtils.getParentPath(fileElement.getKey()), PathUtils.getParentPath(fileElement.getPath()), null));
            }
            if (previewFragment != null) {
                previewFragment.loadContent();
            }
        } else {
            requestSync(false, true);
        }
    }

    /**
     * Views can be null before onCreateView. The progress text gets the download wording and the
     * snackbar the update wording; for example, 40 moves the bar to 40 and puts 40 into both
     * messages.
     */
    private void updateProgress(int progress, boolean indeterminate) {
        if (getActivity() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(buildProgressMessage(progress, false));
        }
        if (snackbar != null) {
            snackbar.setText(buildProgressMessage(progress, true));
        }
    }

    /**
     * Only non-tablet layouts change: they get the top margin as padding and are centred fully in
     * landscape but only horizontally in portrait, then laid out and redrawn again.
     */
    private void applyLayoutForConfiguration(Configuration configuration) {
        boolean isTablet = contentView.getResources().getBoolean(R.bool.is_tablet);
        if (configuration != null && contentView != null && !isTablet) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.file_view_top_margin);
            contentView.setPadding(contentView.getPaddingLeft(), dimensionPixelSize, contentView.getPaddingRight(), contentView.getPaddingBottom());
            ((LinearLayout) contentView).setGravity(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL);
            contentView.forceLayout();
            contentView.postInvalidate();
        }
    }

    /**
     * This confirmation is not stored in the snackbar field, so updateProgress never rewrites it.
     * Its action is an OpenFileClickListener bound to this fragment.
     */
    private void showUpdateConfirmation() {
        FragmentActivity activity = getActivity();
        View view = getView();
        if (activity != null && view != null) {
            com.google.android.material.snackbar.Snackbar createSnackbar = DeviceCapabilities.makeSnackbar(view, R.string.update_confirmation_title, null);
            createSnackbar.setAction(R.string.update_confirmation_button, new OpenFileClickListener(this));
            DeviceCapabilities.showSnackbar(createSnackbar);
        }
    }

    /**
     * initLoader reuses an existing loader with the same id and re-delivers its last result rather
     * than creating a new one. The call is skipped while detached.
     */
    private void initLoader(int loaderId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderId, null, this);
        }
    }

    /**
     * Needs fileElement to be loaded. Either offline or pending counts as set for the menu icon,
     * the title and the message; afterwards syncing is switched on and the host receives the
     * element through onItemSelected.
     */
    private void setOfflineState(boolean offline, boolean pending) {
        boolean isSet = offline || pending;
        OfflineState offlineState = new OfflineState(0, offline, pending);
        fileElement.setFlags(offlineState);
        if (offlineMenuItem != null) {
            offlineMenuItem.setIcon(isSet ? R.drawable.action_bar_offline_file : R.drawable.action_bar_offline_file_empty);
            offlineMenuItem.setTitle(isSet ? R.string.menu_remove_from_offline : R.string.menu_add_to_offline);
        }
        androidx.emoji2.text.b0_2.m(0, getActivity(), getString(isSet ? R.string.offline_file_added : R.string.offline_file_removed));
        SyncAppManager.getInstance().setSyncing(true);
        FileItem file = fileElement;
        FileViewListener fileListener = callback;
        if (fileListener != null) {
            fileListener.onItemSelected(file);
        }
    }

    /**
     * Requires the views from onCreateView. The new state is stored first so that every check
     * below sees it, and the screen, the menu items and the snackbars are all derived from it.
     */
    private void updateViewForState(DownloadState newState) {
        String fileName;
        boolean isPreviewable = getFileElement().isPreviewable();
        state = newState;
        fileNameLabel.setText(getFileName());
        // An error set by onSyncFailed or setErrorState replaces the file-type icon and stays
        // until clearErrorCode resets it.
        if (errorResId != 0) {
            fileIcon.setImageResource(R.drawable.error);
            errorText.setText(errorResId);
            errorText.setVisibility(View.VISIBLE);
        } else {
            fileName = getFileName();
            fileIcon.setImageResource(FileUtils.getFileIconResource(fileName, true));
            errorText.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
        final DownloadState ready = DownloadState.READY_TO_OPEN;
        // Example: a previewable file in FILE_UPDATING shows the preview, hides the content block,
        // shows the open button and the update snackbar, and hides the progress bar.
        boolean show = isPreviewable && (state == ready || state == DownloadState.FILE_UPDATING);
        if (contentView != null && previewContainer != null) {
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the preview container's space in the layout.
            previewContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            AutoHideFragment autoHideFragment = previewFragment;
            if (autoHideFragment != null) {
                autoHideFragment.setHiddenByUser(show);
            }
        }
        if (openFileMenuItem != null) {
            MenuItem menuItem = openFileMenuItem;
            boolean isVisible = false;
            if (isPreviewable && (state == ready || state == DownloadState.FILE_UPDATING)) {
                isVisible = true;
            }
            menuItem.setVisible(isVisible);
        }
        progressBar.setVisibility(state == DownloadState.LOADING ? View.VISIBLE : View.GONE);
        // The progress text follows the bar, so both are visible only while LOADING.
        progressText.setVisibility(progressBar.getVisibility());
        openButton.setVisibility(state == ready || state == DownloadState.FILE_UPDATING ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(state == DownloadState.FAIL_RECOVERABLE ? View.VISIBLE : View.GONE);
        // Only one update snackbar is created. Its cancel-labelled action is bound to a
        // ShowDetailsClickListener.
        if (state == DownloadState.FILE_UPDATING && snackbar == null) {
            FragmentActivity activity = getActivity();
            View view = getView();
            if (activity != null && view != null) {
                com.google.android.material.snackbar.Snackbar updateSnackbar = DeviceCapabilities.makeSnackbarWithText(view, buildProgressMessage(0, true), null);
                updateSnackbar.setAction(R.string.button_cancel, new ShowDetailsClickListener(this));
                snackbar = DeviceCapabilities.showSnackbar(updateSnackbar);
            }
        }
        // Only setErrorState and setHasUpgrade change hasUpgrade, so the confirmation can reappear
        // on each redraw into READY_TO_OPEN.
        if (state == ready && hasUpgrade) {
            showUpdateConfirmation();
        }
    }

    /**
     * Picks an image preview first and a text preview second, judged by the file name. Nothing
     * happens while detached or when there is no local path.
     */
    static void openPreview(FileViewFragment fragment, String localPath) {
        if (fragment.getActivity() != null && localPath != null) {
            PreviewFragment newInstance = null;
            if (ImagePreviewFragment.isImageFile(fragment.getFileName())) {
                newInstance = ImagePreviewFragment.newInstance(localPath);
            } else if (TextPreviewFragment.isTextFile(fragment.getFileName())) {
                newInstance = TextPreviewFragment.newInstance(localPath);
            }
            // Stored even when null, so a file without a preview drops any earlier preview
            // reference.
            fragment.previewFragment = newInstance;
            if (newInstance != null) {
                // Only when hiding is allowed does showActionBar reach the preview; hideActionBar
                // is what clears it.
                if (fragment.getArguments().getBoolean(ARG_CAN_HIDE_ACTIONBAR)) {
                    newInstance.configure(fragment.showActionBar, true);
                } else {
                    newInstance.configure(false, false);
                }
                newInstance.setListener(fragment);
                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.preview_fragment_content, newInstance, null);
                // commitAllowingStateLoss lets the swap go through even after the state has been
                // saved.
                transaction.commitAllowingStateLoss();
                return;
            }
            // Files without an embedded preview go straight to READY_TO_OPEN; with a preview the
            // state is left unchanged here.
            DownloadState readyState = DownloadState.READY_TO_OPEN;
            fragment.updateViewForState(readyState);
        }
    }

    /**
     * Cancelling an update restores the previous copy: its local path and hash move back into
     * localPath and localHash.
     */
    public final void cancelDownload() {
        // The progress goes back to indeterminate before the service is told to cancel.
        updateProgress(0, true);
        getActivity().startService(RestClient.cancelDownloadIntent(getFileRemoteId()));
        // The restore runs only when a previous copy exists; otherwise the record is left
        // unchanged.
        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getPreviousLocalPath())) {
            downloadInfo.setLocalPath(downloadInfo.getPreviousLocalPath());
            downloadInfo.setLocalHash(downloadInfo.getPreviousLocalHash());
            downloadInfo.setPreviousLocalPath(null);
            downloadInfo.setPreviousLocalHash(null);
        }
        // The screen returns to READY_TO_OPEN and the update confirmation is offered again.
        DownloadState readyState = DownloadState.READY_TO_OPEN;
        updateViewForState(readyState);
        showUpdateConfirmation();
    }

    /**
     * Marks the argument element failed and records the error. During an update the state is kept,
     * so the error only appears at the next redraw.
     */
    public final void onSyncFailed(Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
        getFileElement().markFailed();
        errorResId = R.string.no_application_available;
        if (state != DownloadState.FILE_UPDATING) {
            DownloadState readyState = DownloadState.READY_TO_OPEN;
            updateViewForState(readyState);
        }
    }

    /**
     * A transfer that finishes during FILE_UPDATING does not change the state here.
     */
    public final void onTransferFinished() {
        if (state != DownloadState.FILE_UPDATING) {
            DownloadState readyState = DownloadState.READY_TO_OPEN;
            updateViewForState(readyState);
        }
    }

    /**
     * Flips the offline flag and always marks the change as pending.
     */
    public final void toggleOffline() {
        boolean isPending = true;
        boolean isOffline = !fileElement.getFlags().isOffline();
        setOfflineState(isOffline, isPending);
    }

    public final void openFile() {
        String localPath = getLocalPath();
        // Any earlier observer is stopped and replaced by one on the current local path, and the
        // snapshot is taken before the file is handed off.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        fileObserver = new FileChangeObserver(this, localPath);
        syncTracker.capture(localPath);
        // With write or full control the path is passed to u0_2.p; otherwise the host receives it
        // through onPathChanged.
        if (SyncItem.checkPermissionForPath(getFileRemoteId(), getFilePath(), PermissionLevel.PERMISSION_FULL_CONTROL, PermissionLevel.PERMISSION_WRITE)) {
            androidx.lifecycle.u0_2.p(getActivity(), localPath);
        } else {
            FileViewListener fileListener = callback;
            if (fileListener != null) {
                fileListener.onPathChanged(localPath);
            }
        }
        DownloadState readyState = DownloadState.READY_TO_OPEN;
        updateViewForState(readyState);
    }

    public final void setPreviewListener(FilePagerFragment previewListener) {
        this.previewListener = previewListener;
    }

    public final void hideActionBar() {
        showActionBar = false;
    }

    /**
     * Does nothing while detached. It sets LOADING or FILE_UPDATING, detaches the preview listener
     * for the duration of the sync, then asks the service for the file.
     */
    public final void requestSync(boolean forUpdate, boolean isPriority) {
        Context activity = getActivity();
        if (activity != null) {
            updateProgress(0, true);
            updateViewForState(forUpdate ? DownloadState.FILE_UPDATING : DownloadState.LOADING);
            if (previewFragment != null) {
                previewFragment.setListener(null);
            }
            activity.startService(RestClient.downloadIntent(getFileRemoteId(), getFilePath(), isPriority, forUpdate));
        }
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
    }

    /**
     * The id tells the two queries apart. Path results fill the element and copy its offline state
     * into SyncCache; file results fill the record and cache it under the path.
     */
    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object obj) {
        Cursor data = (Cursor) obj;
        int loaderId = loader.getId();
        if (loaderId == pathLoaderId) {
            if (data != null && data.moveToFirst()) {
                // The element is read only when the cursor has a row; an empty result keeps the
                // previous element.
                fileElement = (FileItem) SyncDatabaseHelper.readStructureElement(data);
                OfflineState offlineState = fileElement.getFlags();
                SyncCache.getInstance().updateState(getFilePath(), offlineState.isOffline(), offlineState.isPending(), offlineState.getState());
            }
            // Without a file record, the chain continues to the file loader, which then does the
            // first reload.
            if (downloadInfo == null) {
                initLoader(fileLoaderId);
                return;
            }
            hasLoaded = true;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
            reloadForState();
        } else if (loader.getId() == fileLoaderId) {
            if (data != null && data.moveToFirst()) {
                downloadInfo = SyncDatabaseHelper.readFileRecord(data);
                SyncCache cache = SyncCache.getInstance();
                FileInfo info = downloadInfo;
                cache.putRecord(getFilePath(), info);
            }
            // Only the first delivery reloads. Later deliveries, such as after the table changes,
            // only refresh the menu, so they do not restart a transfer.
            if (!hasLoaded) {
                reloadForState();
            }
            hasLoaded = true;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Both queries match the normalised remote id: the element table by path_lowercase and the
     * file table by server_filename. Any other id gets null.
     */
    @Override
    public final androidx.loader.content.Loader onCreateLoader(int loaderId, Bundle bundle) {
        if (loaderId == pathLoaderId) {
            return new androidx.loader.content.CursorLoader(SyncAppManager.getAppContext(), ElementsColumns.CONTENT_URI, null, "path_lowercase=?", new String[]{PathUtils.normalize(getFileRemoteId())}, null);
        }
        if (loaderId == fileLoaderId) {
            return new androidx.loader.content.CursorLoader(SyncAppManager.getAppContext(), FilesColumns.CONTENT_URI, null, "server_filename=?", new String[]{PathUtils.normalize(getFileRemoteId())}, null);
        }
        return null;
    }

    /**
     * Loads only what SyncCache lacks. A missing element starts the path loader, which chains on
     * to the file loader; a missing record starts only the file loader. When both are cached,
     * hasLoaded lets onResume do the reload.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fileElement = (FileItem) SyncCache.getInstance().getItem(getFilePath());
        downloadInfo = SyncCache.getInstance().getRecord(getFileRemoteId());
        if (fileElement == null) {
            initLoader(pathLoaderId);
        } else if (downloadInfo == null) {
            initLoader(fileLoaderId);
        } else {
            hasLoaded = true;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The host must implement FileViewListener. Otherwise attachment fails with a
     * ClassCastException that names the context.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (FileViewListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FileViewFragment.ICallback interface");
        }
        downloadReceiver.register(context);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyLayoutForConfiguration(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the layout pass and before updateViewForState, both of which
        // dereference them.
        View view = inflater.inflate(R.layout.fragment_file_view, container, false);
        previewContainer = view.findViewById(R.id.preview_fragment_content);
        contentView = view.findViewById(R.id.file_content);
        fileIcon = view.findViewById(R.id.file_icon);
        fileNameLabel = view.findViewById(R.id.file_name_lable);
        errorText = view.findViewById(R.id.file_error_text);
        progressBar = view.findViewById(R.id.progressbar);
        progressText = view.findViewById(R.id.progressbar_text);
        openButton = view.findViewById(R.id.button_open);
        reloadButton = view.findViewById(R.id.button_reload);
        applyLayoutForConfiguration(view.getContext().getResources().getConfiguration());
        // Transition names are set only on the initial fragment, so only it takes part in the
        // shared-element transition.
        if (getArguments().getBoolean(ARG_IS_INITIAL_FRAGMENT)) {
            ViewCompat.setTransitionName(fileIcon, getString(R.string.transition_name_file_view_image));
            ViewCompat.setTransitionName(fileNameLabel, getString(R.string.transition_name_file_view_title));
        }
        contentView.setOnClickListener(new CancelDownloadClickListener(this));
        openButton.setOnClickListener(new RetryClickListener(this));
        reloadButton.setOnClickListener(new RefreshClickListener(this));
        // Saved values are restored before the first redraw, so the screen shows the restored
        // state.
        if (savedInstanceState != null) {
            state = (DownloadState) savedInstanceState.getSerializable(STATE);
            errorResId = savedInstanceState.getInt(STATE_ERROR);
            hasUpgrade = savedInstanceState.getBoolean(STATE_HAS_UPGRADE);
            syncTracker = (FileStamp) savedInstanceState.getSerializable(FILE_STATE);
        }
        updateProgress(0, true);
        updateViewForState(state);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
        downloadReceiver.unregister(getActivity());
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(menuItem);
        }
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_item_open_file) {
            openFile();
            return true;
        } else if (itemId == R.id.menu_item_offline) {
            // The offline toggle needs the loaded element.
            if (fileElement == null) {
                return super.onOptionsItemSelected(menuItem);
            }
            OfflineState offlineState = fileElement.getFlags();
            // While a change is pending, nothing changes here; the host receives the inverted
            // offline flag through onVisibilityChanged. Otherwise the flag flips with pending
            // false.
            if (offlineState.isPending()) {
                boolean isOffline = true ^ offlineState.isOffline();
                FileViewListener fileListener = callback;
                if (fileListener != null) {
                    fileListener.onVisibilityChanged(isOffline);
                }
            } else {
                setOfflineState(!offlineState.isOffline(), false);
            }
            return true;
        } else if (itemId == R.id.menu_item_email_link) {
            startActivity(androidx.lifecycle.u0_2.e(activity, getFilePath(), getFileName(), true));
            return true;
        } else if (itemId == R.id.menu_item_delete) {
            // Delete reports the file first and then action 104, the same sequence as
            // handleCallbackAction.
            if (callback != null) {
                callback.onNameChanged(getFileRemoteId(), getFilePath());
                callback.onSelect(104);
            }
            return true;
        } else if (itemId == R.id.menu_item_fullscreen) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Watching pauses here and resumes in onResume unless an upload replaces the observer.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        // A download is cancelled on pause only for files that are neither offline nor pending;
        // any snackbar is dismissed either way.
        if (!isAvailableOffline()) {
            updateProgress(0, true);
            getActivity().startService(RestClient.cancelDownloadIntent(getFileRemoteId()));
        }
        DeviceCapabilities.dismissCurrentSnackbar();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is built only when the host reports its content as visible, with this fragment
        // as the click listener.
        ActionModeHost actionBarActivity = (ActionModeHost) getActivity();
        if (actionBarActivity != null && actionBarActivity.isContentVisible()) {
            actionBarActivity.setTitle(getFileName(), false);
            android.view.Menu popupMenu = actionBarActivity.inflateMenu(R.menu.file_view_menu, this, false);
            if (popupMenu != null) {
                MenuItem fullscreenMenuItem = popupMenu.findItem(R.id.menu_item_fullscreen);
                // Fullscreen is offered only on tablets and only for previewable files.
                boolean allowed = actionBarActivity.isTablet() && getFileElement().isPreviewable();
                fullscreenMenuItem.setVisible(allowed);
                // Kept in fields so that setOfflineState and updateViewForState can change these
                // items later.
                offlineMenuItem = popupMenu.findItem(R.id.menu_item_offline);
                openFileMenuItem = popupMenu.findItem(R.id.menu_item_open_file);
                MenuItem emailMenuItem = popupMenu.findItem(R.id.menu_item_email_link);
                MenuItem deleteMenuItem = popupMenu.findItem(R.id.menu_item_delete);
                // In FAIL_UNRECOVERABLE, the offline, email, delete and open items are hidden,
                // while fullscreen follows its own rule.
                if (state != DownloadState.FAIL_UNRECOVERABLE) {
                    if (isAvailableOffline()) {
                        offlineMenuItem.setTitle(R.string.menu_remove_from_offline);
                        offlineMenuItem.setIcon(R.drawable.action_bar_offline_file);
                    } else {
                        offlineMenuItem.setTitle(R.string.menu_add_to_offline);
                        offlineMenuItem.setIcon(R.drawable.action_bar_offline_file_empty);
                    }
                    // Email needs full control, while delete accepts full control or write. Both
                    // also need an element that is not read-only and a network connection.
                    boolean grantRightsChecker = getFileElement().isReadOnly();
                    PermissionLevel minLevelGrant = PermissionLevel.PERMISSION_FULL_CONTROL;
                    if (!grantRightsChecker && NetworkState.isOnline() && SyncItem.checkPermissionForPath(getFileRemoteId(), getFilePath(), minLevelGrant)) {
                        emailMenuItem.setVisible(true);
                    }
                    if (!grantRightsChecker && NetworkState.isOnline() && SyncItem.checkPermissionForPath(getFileRemoteId(), getFilePath(), minLevelGrant, PermissionLevel.PERMISSION_WRITE)) {
                        deleteMenuItem.setVisible(true);
                    }
                    MenuItem openFileMenuItem = this.openFileMenuItem;
                    // Open is visible exactly when the preview container is visible.
                    openFileMenuItem.setVisible(previewContainer != null && previewContainer.getVisibility() == View.VISIBLE);
                    return;
                }
                offlineMenuItem.setVisible(false);
                emailMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                openFileMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only after loading; before that, the loader callbacks do the first reload.
        if (hasLoaded) {
            reloadForState();
        }
        // Upload the local copy if it was changed while opened
        if (syncTracker.isModified(getLocalPath())) {
            uploadIfPermitted();
        } else if (fileObserver != null) {
            fileObserver.startWatching();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The same four keys are read back in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE, state);
        outState.putSerializable(STATE_ERROR, errorResId);
        outState.putBoolean(STATE_HAS_UPGRADE, hasUpgrade);
        outState.putSerializable(FILE_STATE, syncTracker);
    }
}
