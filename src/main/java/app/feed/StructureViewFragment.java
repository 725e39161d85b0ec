/*
 * Shows one folder of a cached file structure, or pages of search results, in a ListView, and
 * keeps a stack of earlier locations for back navigation. Navigation calls (openFolder, searchFor,
 * onBackPressed, navigateToRoot) set currentPath, currentLinkPath and currentElement, then
 * loadPage asks the host activity's FileListCallbacks to load, sync or search. While that request
 * is outstanding, the refreshing flag is set. When the host reports back, loadElements rebuilds
 * the shown list from SyncCache and recounts stale offline files for the snackbars. onAttach must
 * run before anything that uses the host, and most view work assumes onCreateView has already run.
 */
package app.feed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.NetworkState;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.actionmode.ActionModeHelper;
import app.actionmode.SelectionHelper;
import app.analytics.DeviceCapabilities;
import kotlin.Unit;
import app.files.FileUtils;
import app.roots.RootConstants;
import dialogs.UploadListener;
import permission.PermissionFormatter;
import sharing.PermissionLevel;

import app.results.ImagePreviewFragment;
import app.sync.model.FileItem;
import app.sync.model.PlainItem;
import app.sync.model.SyncItem;
import activities.ActionModeHost;
import app.ui.lists.ItemCallback;
import app.ui.lists.PairCallback;
import app.ui.lists.StructureClickListener;
import app.ui.lists.StructureListAdapter;
import uploaditems.UploadFileItem;
import paths.PathUtils;
import file.listing.FileListUtils;
import file.listing.SortOrder;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.upload.RefreshUploadsEvent;
import net.evvotec.sync.services.upload.SingleUploadPaths;
import net.evvotec.sync.services.upload.UploadQueueManager;
import net.evvotec.sync.services.upload.UploadingFilesWorker;
import net.evvotec.sync.services.upload.UploadingStateKt;
import net.evvotec.sync.ui.widgets.FilesUploadIndicator;
import net.evvotec.sync.ui.widgets.MenuFloatingButton;
import net.evvotec.sync.util.broadcasts.FileUploadReceiver;
import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;
import storage.model.FileInfo;
import storage.model.OfflineState;
import sync.cache.SyncCache;

/**
 * Serves as its own scroll listener (to request the next search page), item click listener and
 * pull-to-refresh listener.
 */
public class StructureViewFragment extends Fragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnRefreshListener {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Each receiver and listener is built with a reference to this fragment. The two broadcast
     * receivers are registered in onResume and unregistered in onPause.
     */
    private final FileUploadReceiver fileUploadReceiver = new UploadStatusReceiver(this);
    private final StructureCacheUpdatedBroadcastReceiver cacheUpdateReceiver = new StructureCacheReceiver(this);
    private final UploadListener uploadProgressListener = new ShareViewCallback(this);
    private final PairCallback onItemActionListener = new FileViewForwarder(this);
    private final StructureClickListener onItemSelectListener = new ServiceStarter(this);
    private final ItemCallback onItemLongClickListener = new FolderSelectionListener(this);

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ListView listView;
    private SelectionHelper selectionHelper;
    private MenuFloatingButton floatingMenuButton;

    private boolean selectionMode;
    /**
     * Set to true on every navigation. onRefreshComplete only runs its offline-update checks while
     * this is true, and setNeedsReload lets other classes in the package change it.
     */
    private boolean needsReload = true;

    /**
     * True from the moment loadPage hands a load, sync or search request to viewCallback until it
     * is cancelled or completed. onScroll checks it so that no further page is requested while one
     * is pending.
     */
    private boolean refreshing;

    /**
     * structureCallback and viewCallback both hold the attached activity, cast in onAttach and
     * cleared in onDetach, so each use must allow for null.
     */
    private FeedHost structureCallback;

    private FileListCallbacks viewCallback;

    /**
     * Holds the SyncItems shown before the current one. A null entry stands for the start
     * location, which onBackPressed resolves to openPath or to the structure root.
     */
    private final Stack folderHistory = new Stack<>();
    private String openPath, openLinkPath; // path where structure view should be opened on start
    /**
     * openFolder stores an item's key in currentPath and its path in currentLinkPath. SyncCache
     * listings, permissions and snackbar counts are all looked up by currentLinkPath.
     */
    private String currentPath, currentLinkPath;
    /**
     * Null at the start location. When it holds a PlainItem, the fragment is in search mode (see
     * isSearchMode).
     */
    private SyncItem currentElement;

    private ArrayList elements = new ArrayList<>(); // Elements shown in the list
    private int pageNumber = 1; // current page number for plain list
    /**
     * canUpload and canDownload are only written through the static setters at the end of the
     * class. collectSelectedItems reads them to choose the offline flags it applies.
     */
    private boolean canUpload;
    private boolean canDownload;
    private StructureListAdapter adapter;
    private Snackbar updateSnackbar;
    private Snackbar checkUpdatesSnackbar;
    /**
     * Refilled by collectOfflineCounts with every file whose cache record is stale.
     * showUpdateSnackbar clears it before each recount.
     */
    private final ArrayList offlineFiles = new ArrayList<>();
    private FilesUploadIndicator uploadIndicator;
    /**
     * Set by uploadSingleFile or uploadFiles immediately before startUploads iterates it.
     */
    private List filesToUpload;

    /**
     * The three argument keys are read back by getStructureRoot and by onCreateView, so a fragment
     * built any other way has no arguments to read.
     */
    public static StructureViewFragment newInstance(String structureRoot, String openPath, String openLinkPath) {
        Bundle args = new Bundle();
        args.putString("arg_structure_root", structureRoot);
        args.putString("open_path", openPath);
        args.putString("open_link_path", openLinkPath);
        StructureViewFragment fragment = new StructureViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates bottom padding of the list if fab is enabled
     *
     * @param visible - fab state
     */
    private void updateListPadding(boolean visible) {
        if (listView != null) {
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), visible ?
                    listView.getResources().getDimensionPixelSize(R.dimen.fab_padding_size) : 0);
        }
    }

    /**
     * Show Snackbar if offline items in current folder need an update
     *
     * @param allowAutomaticUpdate if true, check for outdated offline files, otherwise only dismiss snackbars
     */
    private void showUpdateSnackbar(boolean allowAutomaticUpdate) {
        String currentLinkPath = this.currentLinkPath;
        // offlineFiles is rebuilt from scratch by the recount below.
        offlineFiles.clear();
        if (allowAutomaticUpdate && NetworkState.isOnline()) {
            UploadCounters counters = collectOfflineCounts(currentLinkPath);
            // errors counts the stale offline files found under the current folder, including
            // those inside subfolders.
            int count = counters.errors;
            if (count > 0) {
                long totalSize = counters.bytes;
                String sizeString = "";
                FragmentActivity activity = getActivity();
                View content = getView() != null
                        ? getView().findViewById(R.id.snack_content)
                        : null;
                if (activity != null && content != null) {
                    // A size suffix is added only when the stale files have a known positive size.
                    // For example, three stale files totalling 2048 bytes give the count 3 plus "
                    // (" + formatted size + ")", while a zero total leaves the suffix empty.
                    if (totalSize > 0) {
                        sizeString = " (" + FileUtils.formatFileSize(totalSize) + ")";
                    }
                    String message = getResources().getQuantityString(R.plurals.offline_files_update_available_message, count, count, sizeString);
                    // Only one of the two snackbars is ever shown, so the check-for-updates one is
                    // removed before the update prompt appears.
                    if (checkUpdatesSnackbar != null) {
                        checkUpdatesSnackbar.dismiss();
                        checkUpdatesSnackbar = null;
                    }
                    // An existing update snackbar is reused and only gets new text, so repeated
                    // reloads do not stack several snackbars.
                    if (updateSnackbar == null) {
                        updateSnackbar = DeviceCapabilities.makeSnackbarWithText(content, message, new SnackbarShownCallback(this));
                        updateSnackbar.setAction(R.string.download_confirmation_button, new SyncNowClickListener(this, totalSize));
                        updateSnackbar.show();
                    } else {
                        updateSnackbar.setText(message);
                        updateSnackbar.show();
                    }
                }
                // Returns even when there is no activity or snack container to show a snackbar in,
                // so any snackbars already showing stay visible in that case.
                return;
            }
        }
        // Reached when automatic updates are off, the device is offline, or no stale files were
        // found.
        dismissSnackbars();
    }

    /**
     * Shows or hides the empty state views
     *
     * @return is list empty
     */
    private boolean updateEmptyState() {
        // Requires emptyLayout and listView, which only exist after onCreateView. Returns true
        // when the list is empty.
        if (elements.isEmpty()) {
            // In search mode, an empty result shows the search label.
            if (SyncItem.isPlainItem(currentElement)) {
                if (emptyImage != null && emptyText != null) {
                    emptyImage.setImageResource(2131230967);
                    emptyText.setText(R.string.empty_search_results_label);
                }
            } else if (emptyText != null && getString(R.string.empty_search_results_label)
                    .equals(emptyText.getText().toString())) {
                showEmptyState();
            }
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return true;
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Updates title for FileListActivity
     */
    private void updateActionBarTitle() {
        // The host must implement ActionModeHost, otherwise this cast throws. Only the fragment
        // the user can see changes the title.
        ActionModeHost actionModeHost = (ActionModeHost) getActivity();
        if (actionModeHost != null && getUserVisibleHint()) {
            if (SyncItem.isPlainItem(currentElement)) {
                actionModeHost.updateTitle(currentElement.getTitle(), true, true);
            } else if (PathUtils.isOfflinePath(currentPath)) {
                actionModeHost.setTitleRes(R.string.offline_files_folder_name, true);
            } else if (PathUtils.isRootPath(currentPath)) {
                String rootTitle = getString(R.string.login_actionbar_title);
                // Compares the structure root against the first seven entries of
                // RootConstants.ROOTS and uses the matching title. If none matches, the login
                // title stays.
                for (int i = 0; i < 7; i++) {
                    if (getStructureRoot()
                            .equals(RootConstants.ROOTS[i])) {
                        rootTitle = getString(RootConstants.ROOT_TITLES[i]);
                        break;
                    }
                }
                actionModeHost.setTitle(rootTitle, true);
            } else {
                // currentElement is null at the start location, so the title is then taken from
                // the last segment of openLinkPath.
                if (currentElement == null) {
                    actionModeHost.setTitle(PathUtils.getName(openLinkPath), true);
                } else {
                    actionModeHost.setTitle(currentElement.getTitle(), true);
                }
            }
        }
    }

    /**
     * Opens a folder or search results
     *
     * @param folder structure folder
     */
    public void openFolder(SyncItem folder) {
        // The current element is pushed unless both the current element is a plain item and the
        // new folder has type 3. In that case the new one replaces it, and back goes past both.
        if (!SyncItem.isPlainItem(currentElement) || folder.getType() != 3) {
            folderHistory.push(currentElement);
        }
        dismissSnackbars();
        needsReload = true;
        // The paths change before currentElement, so the path callbacks fired inside setPaths
        // still see the previous element.
        setPaths(folder.getKey(), folder.getPath());
        currentElement = folder;
        // Type 3 goes through the search branch of loadPage, starting at page 1. A non-folder of
        // any other type only updates the paths and loads nothing.
        if (folder.getType() == 3) {
            loadPage(13, 1, false, false);
        } else if (currentElement.isFolder()) {
            if (viewCallback != null) {
                viewCallback.onContentChanging();
            }
            reload(false, true);
        }
    }

    /**
     * Opens clicked item in preview, for images collects all images of the list
     *
     * @param position position of the clicked item in the list
     */
    private void previewClickedFile(int position) {
        // Does nothing without a host callback. fileCreationDates is always passed on empty.
        if (viewCallback != null) {
            SyncItem clickedFile = (SyncItem) elements.get(position);
            ArrayList fileCreationDates = new ArrayList<>();
            ArrayList filesPath = new ArrayList<>();
            ArrayList fileNames = new ArrayList<>();
            ArrayList fileKeys = new ArrayList<>();
            ArrayList fileRemoteParams = new ArrayList<>();
            int previewImagePos;
            // For an image, every image in the list that is not being uploaded goes to the
            // preview, and the position is translated into that subset. For example, with elements
            // [img0, doc, img2 (uploading), img3] and a click on position 3, the lists hold img0
            // and img3 and previewImagePos is 1.
            if (ImagePreviewFragment.isImageFile(clickedFile.getTitle())) {
                previewImagePos = 0;
                for (int i = 0; i < elements.size(); i++) {
                    SyncItem item = (SyncItem) elements.get(i);
                    if (!SyncAppManager.getInstance().isUploading(item)
                            && ImagePreviewFragment.isImageFile(item.getTitle())) {
                        fileNames.add(item.getTitle());
                        filesPath.add(item.getPath());
                        fileKeys.add(item.getKey());
                        // Only type 1 items are cast to FileItem for their size; every other type
                        // contributes 0.
                        fileRemoteParams.add(item.getType() != 1 ? 0L : ((FileItem) item).getSize());
                        if (i == position) {
                            previewImagePos = filesPath.size() - 1;
                        }
                    }
                }
            } else {
                filesPath.add(clickedFile.getPath());
                fileNames.add(clickedFile.getTitle());
                fileKeys.add(clickedFile.getKey());
                fileRemoteParams.add(clickedFile.getType() == 1 ? ((FileItem) clickedFile).getSize() : 0L);
                previewImagePos = 0;
            }
            viewCallback.openPreview(filesPath, fileNames, fileKeys, fileRemoteParams,
                    PathUtils.isOfflinePath(currentPath), previewImagePos, fileCreationDates);
        }
    }

    /**
     * Walks the cached listing for structurePath and every subfolder below it. It counts files
     * whose level is 1 or 3, and files whose cache record is stale (errors, bytes). It also marks
     * levels on the way: a folder gets 2 if anything stale lies below it, 1 if anything was
     * counted, and 0 otherwise. For example, a folder holding f1 at level 1 and a stale f2 of 500
     * bytes yields count 1, errors 1, bytes 500, and the folder gets level 2.
     */
    @NonNull
    private UploadCounters collectOfflineCounts(String structurePath) {
        UploadCounters counters = new UploadCounters();
        List structure = SyncCache.getInstance().getItems(structurePath);
        if (structure != null) {
            for (SyncItem item : (List<SyncItem>) structure) {
                OfflineState offlineState = item.getFlags();
                // Evaluated as (offline path and pending) or unavailable, so unavailable items are
                // skipped everywhere, and pending items are skipped only under offline paths.
                if (PathUtils.isOfflinePath(structurePath) && offlineState.isPending()
                        || !item.isAvailable()) {
                    continue;
                }
                if (item.isFolder()) {
                    UploadCounters folderCounters = collectOfflineCounts(item.getPath());
                    counters.count += folderCounters.count;
                    counters.errors += folderCounters.errors;
                    counters.bytes += folderCounters.bytes;
                    if (folderCounters.errors > 0) {
                        item.setLevel(2);
                    } else if (folderCounters.count > 0) {
                        item.setLevel(1);
                    } else {
                        item.setLevel(0);
                    }
                } else if (item.isFile()) {
                    int status = item.getLevel();
                    if (status == 1 || status == 3) {
                        counters.count++;
                    } else {
                        FileInfo fileInfo = SyncCache.getInstance().getRecord(item.getKey());
                        if (fileInfo != null && fileInfo.isStale()) {
                            item.setLevel(2);
                            counters.errors++;
                            // A cached size of zero or below adds nothing to the byte total,
                            // though the file still counts as an error.
                            if (fileInfo.getCachedSize() > 0) {
                                counters.bytes += fileInfo.getCachedSize();
                            }
                            offlineFiles.add((FileItem) item);
                        } else {
                            item.setLevel(0);
                        }
                    }
                }
            }
        }
        // Runs at the end of every call, including each recursive one, so the host is notified
        // once per folder visited.
        if (viewCallback != null) {
            viewCallback.onOfflineStateUpdated();
        }
        return counters;
    }

    /**
     * The references are nulled so that the next show builds a new snackbar instead of reusing a
     * dismissed one.
     */
    private void dismissSnackbars() {
        if (checkUpdatesSnackbar != null) {
            checkUpdatesSnackbar.dismiss();
            checkUpdatesSnackbar = null;
        }
        if (updateSnackbar != null) {
            updateSnackbar.dismiss();
            updateSnackbar = null;
        }
    }

    /**
     * Always restarts at page 1 and issues a type 8 request, which loadPage sends to loadStructure
     * unless in search mode or offline.
     */
    public final void reload(boolean allowAutomaticUpdate, boolean allowAnimation) {
        pageNumber = 1;
        loadPage(8, 1, allowAutomaticUpdate, allowAnimation);
    }

    /**
     * A null argument clears the whole history. Otherwise entries are popped until one equal to
     * item has been popped, so item itself is removed too. For example, [null, A, B, C] with B
     * leaves [null, A]. An empty history is left untouched.
     */
    public final void popFolderTo(@Nullable SyncItem item) {
        if (item == null) {
            folderHistory.clear();
        } else {
            SyncItem first = null;
            if (!folderHistory.empty()) {
                while (!item.equals(first)) {
                    first = (SyncItem) folderHistory.pop();
                }
            }
        }
    }

    /**
     * Dismisses the snackbars, then reloads without the animated loading state.
     */
    public final void resetAndReload() {
        dismissSnackbars();
        reload(false, false);
    }

    public final void navigateToRoot() {
        // setPaths notifies onLinkPathChanged only when the link path changes; the explicit call
        // below notifies the host even when it was already at the root.
        String rootPath = PathUtils.getRootPath(getStructureRoot());
        setPaths(rootPath, rootPath);
        folderHistory.clear();
        currentElement = null;
        needsReload = true;
        reload(false, true);
        if (viewCallback != null) {
            viewCallback.onLinkPathChanged(currentLinkPath);
        }
    }

    /**
     * Requires onCreateView to have run, since uploadIndicator is bound there.
     */
    public final void resetUploadIndicator() {
        uploadIndicator.clearCancelRequested();
    }

    /**
     * Changes only the element; the caller is responsible for setting matching paths with
     * setPaths.
     */
    public final void setCurrentElement(SyncItem resumedFolder) {
        currentElement = resumedFolder;
    }

    public final void setPaths(String path, String linkPath) {
        // onLinkPathChanged fires before the fields are updated, so during it getLinkPath still
        // returns the old value. onPathsUpdated fires after both fields are set.
        if (viewCallback != null && !PathUtils.pathsEqual(linkPath, currentLinkPath)) {
            viewCallback.onLinkPathChanged(linkPath);
        }
        currentPath = path;
        currentLinkPath = linkPath;
        if (viewCallback != null) {
            viewCallback.onPathsUpdated();
        }
    }

    public final boolean isSearchMode() {
        return SyncItem.isPlainItem(currentElement);
    }

    public final String getStructureRoot() {
        // Relies on the arguments set by newInstance.
        return getArguments().getString("arg_structure_root");
    }

    public final boolean isOfflineRoot() {
        return getStructureRoot().equals("OFFLINE");
    }

    public final boolean canEditFolder() {
        // Offline folders and search results are never editable, and the root always is.
        // Elsewhere, the cached permission for currentLinkPath decides, and missing permission
        // data counts as editable.
        if (PathUtils.isOfflinePath(currentPath) || SyncItem.isPlainItem(currentElement)) {
            return false;
        } else {
            if (PathUtils.isRootPath(currentPath)) {
                return true;
            } else {
                PermissionFormatter folderPermission = SyncCache.getInstance().getData(currentLinkPath);
                return folderPermission == null ||
                        folderPermission.getPermissionLevel() == PermissionLevel.PERMISSION_WRITE ||
                        folderPermission.getPermissionLevel() == PermissionLevel.PERMISSION_FULL_CONTROL;
            }
        }
    }

    public final void showEmptyState() {
        if (emptyImage != null && emptyText != null) {
            if (PathUtils.isOfflinePath(currentPath)) {
                emptyImage.setImageResource(R.drawable.offline_empty);
                emptyText.setText(R.string.empty_offline_files_label);
            } else {
                emptyImage.setImageResource(2131230993);
                emptyText.setText(R.string.empty_folder_label);
            }
        }
    }

    public final boolean onBackPressed() {
        // Back is handled in this order: close an open fab menu, end selection mode, then go back
        // in the history. Each step that acts consumes the event.
        if (floatingMenuButton.collapseIfOpen()) {
            return true;
        }
        if (adapter != null && adapter.isSelectionMode()) {
            selectionHelper.finish();
            return true;
        }
        dismissSnackbars();
        // With no history left, any pending request is cancelled and false is returned, so the
        // host handles back itself.
        if (folderHistory.isEmpty()) {
            if (refreshing) {
                refreshing = false;
                if (viewCallback != null) {
                    viewCallback.cancelRefresh();
                }
            }
            return false;
        } else {
            needsReload = true;
            currentElement = (SyncItem) folderHistory.pop();
            // A popped null is the start location: openPath if one was given, otherwise the
            // structure root.
            if (currentElement == null) {
                if (!TextUtils.isEmpty(openPath)) {
                    setPaths(openPath, openLinkPath);
                } else {
                    String rootPath = PathUtils.getRootPath(getStructureRoot());
                    setPaths(rootPath, rootPath);
                }
            } else {
                setPaths(currentElement.getKey(), currentElement.getPath());
            }
            // A popped search element re-runs its search from page 1; anything else is reloaded as
            // a folder.
            if (SyncItem.isPlainItem(currentElement)) {
                loadPage(13, 1, false, true);
            } else {
                reload(false, true);
            }
            return true;
        }
    }

    public final void stopSelection() {
        if (adapter != null && adapter.isSelectionMode()) {
            selectionHelper.finish();
        }
    }

    public final void refreshElements() {
        // Keeps the scroll position unless the list shows the first page of a search, in which
        // case it jumps to the top. Snackbars are only dismissed, not recomputed.
        loadElements(!SyncItem.isPlainItem(currentElement) || pageNumber != 1, false);
    }

    public final void reloadElementsAndScroll() {
        // Applies the same keepPosition rule as refreshElements, but passes true for
        // allowAutomaticUpdate, so stale offline files are recounted and may raise the update
        // snackbar.
        loadElements(!SyncItem.isPlainItem(currentElement) || pageNumber != 1, true);
    }

    public final void updateItemProgress(app.files.FileItem progress) {
        if (adapter != null) {
            adapter.setSelectedItem(progress);
            // postInvalidate queues the redraw on the UI thread, so this can be called from other
            // threads.
            listView.postInvalidate();
        }
    }

    public final void updateUploadIndicator() {
        // While uploads exist, a tick is emitted for the upload queue to act on; otherwise the
        // indicator is hidden.
        if (UploadingStateKt.hasUploadingItems()) {
            UploadQueueManager.getTriggerFlow().tryEmit(Unit.INSTANCE);
        } else {
            uploadIndicator.setVisibility(View.GONE);
        }
    }

    public final void refreshUploadStatus() {
        // The refresh event is only emitted while attached to a context. Any pending request is
        // cancelled either way.
        if (getContext() != null) {
            UploadQueueManager.getEventFlow().tryEmit(RefreshUploadsEvent.INSTANCE);
        }
        if (refreshing) {
            refreshing = false;
            if (viewCallback != null) {
                viewCallback.cancelRefresh();
            }
        }
    }

    public final void searchFor(String query) {
        pageNumber = 1;
        // Builds a PlainItem holding the query from the current paths; openFolder then decides
        // whether the current element is kept in the history.
        openFolder(new PlainItem(currentPath, currentLinkPath, query));
    }

    public final void onFileUploaded(String cachePath, String linkPath) {
        // The cache entry is stored before the manager is told about the upload. The timestamped
        // paths event is only emitted while a host and context exist and both paths are non-null.
        SyncCache.getInstance().putStructureEntry(cachePath, SyncAppManager.getInstance()
                .createStructureEntry(cachePath, linkPath));
        SyncAppManager.getInstance().onFileUploaded(cachePath, linkPath);
        if (viewCallback != null && getContext() != null && cachePath != null & linkPath != null) {
            UploadQueueManager.getEventFlow().tryEmit(
                    new SingleUploadPaths(cachePath, linkPath, System.currentTimeMillis()));
        }
    }

    public final void onRefresh() {
        // Called by the pull gesture: the spinner is shown, then the current folder reloads with
        // the loading state.
        swipeRefreshLayout.setRefreshing(true);
        reload(false, true);
    }

    public final void onRefreshComplete(boolean needsResetSyncState) {
        // The spinner may already have been released by onDestroyView-era code paths, so it is
        // null-checked here while refreshing is always cleared.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        refreshing = false;
        if (needsResetSyncState) {
            SyncAppManager.getInstance().setSyncRequired(false);
            // The listing arrived: an empty page shows its empty state in place of the loading text.
            showEmptyState();
        }
        // Offline checks run only after a navigation, and only when at least one listed item is
        // available.
        if (viewCallback != null && needsReload) {
            boolean hasReadyItems = false;
            for (SyncItem item : (ArrayList<SyncItem>) elements) {
                if (item.isAvailable()) {
                    hasReadyItems = true;
                    break;
                }
            }
            if (hasReadyItems) {
                UploadCounters counters = collectOfflineCounts(currentLinkPath);
                if (NetworkState.isOnline() && counters.errors > 0) {
                    FragmentActivity activity = getActivity();
                    View content = getView() != null
                            ? getView().findViewById(R.id.snack_content)
                            : null;
                    if (activity != null && content != null) {
                        // The check-for-updates snackbar replaces the update prompt, and an
                        // already showing one is kept rather than shown again.
                        if (updateSnackbar != null) {
                            updateSnackbar.dismiss();
                            updateSnackbar = null;
                        }
                        if (checkUpdatesSnackbar == null) {
                            checkUpdatesSnackbar = DeviceCapabilities.makeSnackbar(content, R.string.label_check_for_updates, new SnackbarDismissCallback(this));
                            checkUpdatesSnackbar.show();
                        }
                    }
                } else {
                    dismissSnackbars();
                }
                // The host is asked to check offline updates whenever available items exist,
                // whether or not a snackbar was shown.
                viewCallback.checkOfflineUpdates(currentPath, currentLinkPath);
            }
        }
    }

    /**
     * Routes a request: type 13 or search mode runs a search, type 8 loads the structure, and type
     * 30 syncs it. Any other type only shows the loading state. When offline outside offline
     * paths, a toast is shown and the cached listing is redrawn instead. The pageNumber parameter
     * is sent only to search; callers keep the field in step, as onScroll does.
     */
    public final void loadPage(int type, int pageNumber, boolean allowAutomaticUpdate, boolean allowAnimation) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            updateUploadIndicator();
            // Only one request is tracked at a time, so a previous one is cancelled first.
            if (refreshing) { // abort previous pull request
                refreshing = false;
                if (viewCallback != null) {
                    viewCallback.cancelRefresh();
                }
            }
            if (type != 13 && !SyncItem.isPlainItem(currentElement)) {
                // if we have internet connection or offline files structure needs to load, load structure
                if (!NetworkState.isOnline() && !PathUtils.isOfflinePath(currentPath)) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(activity, R.string.no_internet_connection_text, Toast.LENGTH_SHORT).show();
                    loadElements(allowAutomaticUpdate, false);
                } else {
                    showLoadingState(allowAnimation, allowAutomaticUpdate);
                    if (type == 8) {
                        if (viewCallback != null) {
                            viewCallback.loadStructure(currentPath, currentLinkPath, allowAnimation);
                            // refreshing is only set when a host actually received the request.
                            refreshing = true;
                        }
                    } else if (type == 30) {
                        if (viewCallback != null) {
                            viewCallback.syncStructure(currentPath, currentLinkPath, allowAnimation);
                            refreshing = true;
                        }
                    }
                }
            } else {
                showLoadingState(allowAnimation, allowAutomaticUpdate);
                // updateEmptyState runs before search so an empty list shows the empty-search
                // label. The search request is sent whether or not the list already has elements.
                updateEmptyState();
                if (viewCallback != null) {
                    // isOfflineRoot() tells the host whether the search is scoped to the offline
                    // root.
                    viewCallback.search(allowAnimation, currentPath, currentLinkPath, currentElement.getTitle(), pageNumber, isOfflineRoot());
                    refreshing = true;
                }
            }
        }
    }

    /**
     * Only acts when clear is true. It shows the folder's empty image, replaces the text with the
     * loading label, and redraws the list from the cache so cached items stay visible while
     * loading.
     */
    private void showLoadingState(boolean clear, boolean allowAutomaticUpdate) {
        if (clear) {
            showEmptyState();
            if (emptyText != null) {
                emptyText.setText(R.string.loading_folder_label);
            }
            loadElements(allowAutomaticUpdate, false);
        }
    }

    /**
     * Loads Array of elements and shows them
     *
     * @param keepPosition         keep the current scroll position
     * @param allowAutomaticUpdate check for outdated offline files
     */
    private void loadElements(boolean keepPosition, boolean allowAutomaticUpdate) {
        // Does nothing until onActivityCreated has built the adapter. Any IllegalStateException
        // from these steps is printed and not rethrown.
        try {
            if (adapter != null) {
                updateElementList();
                adapter.setItems(elements);
                // The offline recount may change item levels, so it runs before
                // notifyDataSetChanged to have the redraw show them.
                showUpdateSnackbar(allowAutomaticUpdate);
                adapter.notifyDataSetChanged();
                boolean isListEmpty = updateEmptyState();
                // Jumps to the top only when there is something to show and the caller did not ask
                // to keep the position.
                if (!isListEmpty && !keepPosition) {
                    listView.setSelection(0);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates array of elements to show according to current path
     */
    private void updateElementList() {
        // Called only from loadElements after the adapter check, since the adapter is used below
        // without a null check.
        elements.clear();
        if (SyncItem.isPlainItem(currentElement)) {
            if (viewCallback != null) {
                viewCallback.onContentChanging();
            }
            // Search mode shows the cached pending items for the link path, and the adapter gets
            // the query as filter text.
            List cache = SyncCache.getInstance().getPendingItems(currentLinkPath);
            if (cache != null) {
                elements.addAll(cache);
            }
            adapter.setFilterText(currentElement.getTitle());
        } else {
            ArrayList cache = SyncCache.getInstance().getItems(currentLinkPath);
            if (cache != null) {
                if (SyncAppManager.getInstance().getSortOrder() == SortOrder.BY_MODIFICATION_DATE) {
                    // The leading run of non-file entries is counted up to the first file. For
                    // example, [F1, F2, a.txt, b.txt] gives 2, and that count is passed with the
                    // list to FileListUtils.sortBySizeFrom.
                    int foldersCount = 0;
                    for (SyncItem element : (ArrayList<SyncItem>) cache) {
                        if (element.isFile()) {
                            break;
                        }
                        foldersCount++;
                    }
                    try {
                        FileListUtils.sortBySizeFrom(foldersCount, cache);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cache != null) {
                elements.addAll(cache);
            }
            adapter.setFilterText("");
        }
        updateActionBarTitle();
        // The fast-scroll thumb is only enabled for lists of more than 50 entries.
        listView.setFastScrollEnabled(elements != null && elements.size() > 50);
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity must implement both FeedHost and FileListCallbacks; otherwise attaching
        // fails with a ClassCastException.
        super.onAttach(activity);
        try {
            structureCallback = (FeedHost) activity;
            viewCallback = (FileListCallbacks) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement StructureViewFragment.ICallback interface");
        }
    }

    @Override
    public void onDetach() {
        // Snackbars are dismissed and both host references dropped, so later calls see null hosts
        // and skip their callbacks.
        dismissSnackbars();
        structureCallback = null;
        viewCallback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The offline root gets no options menu, and its adapter gets no long-click listener.
        if (!isOfflineRoot()) {
            setHasOptionsMenu(true);
        }
        elements = new ArrayList<>();
        adapter = new StructureListAdapter(getActivity(), elements, true, onItemActionListener,
                onItemSelectListener, isOfflineRoot() ? null : onItemLongClickListener,
                new FeedItemListener(this));
        listView.setAdapter(adapter);
        // Shows whatever is cached at once, keeping the scroll position, before any network
        // request.
        loadElements(true, false);
        listView.setOnScrollListener(this);
        // Without an initialized cache, it is restored if possible, or else the host is told the
        // cache is missing. With a cache, the offline root always reloads, while other roots
        // reload only when opened at a given path.
        if (!SyncCache.getInstance().isInitialized()) {
            if (SyncAppManager.getInstance().canRestoreCache()) {
                SyncAppManager.getInstance().restoreCache();
            } else if (viewCallback != null) {
                viewCallback.onCacheMissing();
            }
        } else if (isOfflineRoot()) {
            reload(false, true);
        } else {
            if (!TextUtils.isEmpty(openPath)) {
                reload(false, false);
            }
        }
    }

    @Override
    public void onResume() {
        // Receivers are registered on each resume, matching the unregister calls in onPause.
        updateUploadIndicator();
        fileUploadReceiver.register(getActivity());
        cacheUpdateReceiver.register(getActivity());
        // Without an account name, only the upload status is refreshed.
        if (TextUtils.isEmpty(SyncCache.getInstance().getAccountName())) {
            refreshUploadStatus();
        } else if (SyncCache.getInstance().isInitialized()) {
            if (SyncAppManager.getInstance().isSyncRequired()) {
                // Inside this branch the cache is initialized, so the animation argument is false
                // and the sync runs without the loading state.
                loadPage(30, 1, true, !SyncCache.getInstance().isInitialized());
            } else if (SyncAppManager.getInstance().isReloadRequired()) {
                reload(true, true);
            } else {
                showUpdateSnackbar(false);
                adapter.notifyDataSetChanged();
            }
            // The reload flag is cleared after any of the three branches, so a pending reload
            // request is used once.
            SyncAppManager.getInstance().setReloadRequired(false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fileUploadReceiver.unregister(getActivity());
        cacheUpdateReceiver.unregister(getActivity());
        // Selection mode is ended on pause, so it does not survive leaving the screen.
        if (adapter.isSelectionMode()) {
            selectionHelper.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (emptyImage != null) {
            // Tablets in landscape hide the empty image, the same rule onCreateView applies.
            boolean isTablet = emptyImage.getResources().getBoolean(R.bool.is_tablet);
            boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            emptyImage.setVisibility(isTablet && isLand ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the last visible row is the last row, no request is pending, and that row has type
        // 4, the next search page is requested. For example, 30 rows with 22 first and 8 visible
        // give lastItem 30, so row 29 is checked and pageNumber becomes 2.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (totalItemCount > 0
                && lastItem == totalItemCount
                && !refreshing
                && adapter.getItem(lastItem - 1)
                .getType() == 4) {
            loadPage(13, ++pageNumber, true, true);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SyncItem item = (SyncItem) elements.get(position);
        // Folders are opened. Files are previewed only when they are not uploading and are not
        // type 4 rows.
        if (item.isFolder()) {
            openFolder(item);
        } else if (!SyncAppManager.getInstance().isUploading(item) && !(item.getType() == 4)) {
            updateUploadIndicator();
            previewClickedFile(position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a path has been set. The history goes into an ArrayList in stack
        // order, which onCreateView reads back.
        if (currentPath != null) {
            outState.putString("path", currentPath);
            outState.putString("linkpath", currentLinkPath);
            ArrayList path = new ArrayList<>();
            for (Object aFolderHistory : folderHistory) {
                path.add((SyncItem) aFolderHistory);
            }
            outState.putSerializable("folderHistory", path);
            outState.putSerializable("currentElement", currentElement);
            // The global sort order is saved here and put back into SyncAppManager on restore.
            outState.putSerializable("sort_order", SyncAppManager.getInstance().getSortOrder());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restore, the history is rebuilt bottom-first by appending in saved order, then the
        // element and paths are restored. Otherwise the start location is set only when no path
        // exists yet, so recreating the view keeps the current location.
        if (savedInstanceState != null && savedInstanceState.containsKey("path")) {
            openPath = getArguments().getString("open_path", "");
            openLinkPath = getArguments().getString("open_link_path", "");
            List folderPath = (ArrayList) savedInstanceState.getSerializable("folderHistory");
            folderHistory.clear();
            for (Object open : folderPath) {
                folderHistory.add(open);
            }
            currentElement = (SyncItem) savedInstanceState.getSerializable("currentElement");
            setPaths(savedInstanceState.getString("path"), savedInstanceState.getString("linkpath"));
            SyncAppManager.getInstance().setSortOrder((SortOrder) savedInstanceState.getSerializable("sort_order"));
        } else if (TextUtils.isEmpty(currentPath)) {
            openPath = getArguments().getString("open_path", "");
            openLinkPath = getArguments().getString("open_link_path", "");
            if (!TextUtils.isEmpty(openPath)) {
                setPaths(openPath, openLinkPath);
            } else {
                String rootPath = PathUtils.getRootPath(getStructureRoot());
                setPaths(rootPath, rootPath);
            }
        }
        View rootView = inflater.inflate(R.layout.fragment_structure_view, container, false);
        // initialize options views
        emptyLayout = rootView.findViewById(R.id.empty_structure_layout);
        emptyImage = rootView.findViewById(R.id.empty_structure_image);
        emptyText = rootView.findViewById(R.id.empty_structure_text_label);

        Resources resources = inflater.getContext().getResources();
        boolean isTablet = resources.getBoolean(R.bool.is_tablet);
        boolean isLand = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Applies the same tablet-landscape rule as onConfigurationChanged.
        emptyImage.setVisibility(isTablet && isLand ? View.GONE : View.VISIBLE);
        uploadIndicator = rootView.findViewById(R.id.upload_progress_layout);
        uploadIndicator.setUploadListener(uploadProgressListener);
        uploadIndicator.bindViews();
        // The indicator starts hidden; updateUploadIndicator decides later whether it shows.
        uploadIndicator.setVisibility(View.GONE);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.actionbar_bg);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = rootView.findViewById(R.id.structure_list);
        listView.setOnItemClickListener(this);
        floatingMenuButton = rootView.findViewById(R.id.menu_item_floating_button);
        // The two option ids and the two icons are paired by position.
        floatingMenuButton.setOptions(new int[]{R.id.menu_item_upload, R.id.menu_item_add_folder}, new int[]{2131230872, 2131230931},
                new MenuActionListener(this));
        if (floatingMenuButton != null) {
            // The fab and the matching list padding follow canEditFolder, so they are hidden in
            // offline folders, in search results, and where write permission is missing.
            floatingMenuButton.setVisibility(canEditFolder() ? View.VISIBLE : View.GONE);
            updateListPadding(canEditFolder());
        }
        // The host must be an AppCompatActivity for the selection helper.
        selectionHelper = ActionModeHelper.create(listView, (AppCompatActivity) getActivity(), new FileActionModeCallback(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Recomputes the title and fab visibility each time the menu is prepared, so a change of
        // location or permission shows up.
        updateActionBarTitle();
        if (floatingMenuButton != null) {
            floatingMenuButton.setVisibility(canEditFolder() ? View.VISIBLE : View.GONE);
            updateListPadding(canEditFolder());
        }
    }

    /**
     * Sets the pending flag on every cached item below structurePath. It descends into folders not
     * already marked offline, and stops at folders that are.
     */
    private static void markOfflineRecursive(String structurePath, boolean offline) {
        List structure = SyncCache.getInstance().getItems(structurePath);
        if (structure != null) {
            for (SyncItem element : (List<SyncItem>) structure) {
                OfflineState state = element.getFlags();
                state.updatePending(offline);
                if (element.isFolder() && !state.isOffline()) {
                    markOfflineRecursive(element.getPath(), offline);
                }
            }
        }
    }

    public final ArrayList collectSelectedItems() {
        // Chooses the flags applied to the selection. In selectionMode, available is true and
        // offline false. With both permissions, offline is true and available false. With upload
        // only, both are false. With download only, offline is true and available true. With
        // neither, selection ends and null is returned.
        boolean available = true;
        boolean isOffline;
        if (selectionMode) {
            isOffline = false;
        } else if (canUpload && canDownload) {
            isOffline = true;
            available = false;
        } else if (canUpload) {
            isOffline = false;
            available = false;
        } else if (!canDownload) {
            selectionHelper.finish();
            return null;
        } else {
            isOffline = true;
        }
        OfflineState offlineState = new OfflineState(0, available, isOffline);
        ArrayList selectedItems = new ArrayList<>();
        selectedItems.addAll(adapter.getSelectedItems());
        // Every selected item gets the same OfflineState instance, and the pending flag is spread
        // to its cached descendants.
        for (SyncItem item : (ArrayList<SyncItem>) selectedItems) {
            item.setFlags(offlineState);
            markOfflineRecursive(item.getPath(), offlineState.isOffline());
        }
        selectionHelper.finish();
        return selectedItems;
    }

    public final void uploadSingleFile(String sourcePath) {
        filesToUpload = new ArrayList<>();
        filesToUpload.add(sourcePath);
        startUploads();
    }

    public final void uploadFiles(List files) {
        filesToUpload = files;
        startUploads();
    }

    public final ArrayList getSelectedElements() {
        // Returns a copy of the selection and ends selection mode. When not in selection mode, the
        // list is empty.
        ArrayList selected = new ArrayList<>();
        if (adapter != null) {
            if (adapter.isSelectionMode()) {
                selected.addAll(adapter.getSelectedItems());
                selectionHelper.finish();
            }
        }
        return selected;
    }

    private void startUploads() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Queues one upload work item per path, all targeting the current folder. Nothing is
            // queued while detached from an activity.
            for (String fileToUpload : (List<String>) filesToUpload) {
                UploadingFilesWorker.enqueueUploadingFilesWork(activity,
                        new UploadFileItem(fileToUpload, currentPath, currentLinkPath, null));
            }
        }
    }

    public final String getPath() {
        return currentPath;
    }

    public final String getLinkPath() {
        return currentLinkPath;
    }

    public final ArrayList getChildElements() {
        // Returns a new list of the cached children for currentLinkPath, unfiltered and regardless
        // of search mode.
        ArrayList elements = new ArrayList<>();
        ArrayList structure = SyncCache.getInstance().getItems(currentLinkPath);
        if (structure != null) {
            elements.addAll(structure);
        }
        return elements;
    }

    public final Stack getFolderHistory() {
        // Returns the live stack, so changes by the caller alter back navigation.
        return folderHistory;
    }

    public final void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Package-private static accessors from here to the end expose private fields and methods to
     * other classes in app.feed.
     */
    static void setNeedsReload(StructureViewFragment fragment, boolean needsReload) {
        fragment.needsReload = needsReload;
    }

    static void clearUpdateSnackbar(StructureViewFragment fragment) {
        // Only drops the reference without dismissing, so the next showUpdateSnackbar builds a new
        // snackbar.
        fragment.updateSnackbar = null;
    }

    static void refreshUpdateSnackbar(StructureViewFragment fragment) {
        fragment.showUpdateSnackbar(false);
    }

    static void reloadElements(StructureViewFragment fragment) {
        fragment.loadElements(true, false);
    }

    static boolean isUploadAllowed(StructureViewFragment fragment) {
        // Uploads need a non-offline root, a network connection, and a folder rather than search
        // results.
        return !fragment.isOfflineRoot() && NetworkState.isOnline() && !SyncItem.isPlainItem(fragment.currentElement);
    }

    static void notifyStructureChanged(StructureViewFragment fragment) {
        FileListCallbacks callback = fragment.viewCallback;
        if (callback != null) {
            callback.onStructureChanged();
        }
    }

    static void notifyStructureRefresh(StructureViewFragment fragment) {
        FileListCallbacks callback = fragment.viewCallback;
        if (callback != null) {
            callback.onSyncProgress();
        }
    }

    static void showLoading(StructureViewFragment fragment) {
        // Clears the list to the loading state and rechecks stale offline files.
        fragment.showLoadingState(true, true);
    }

    static void notifyPending(StructureViewFragment fragment, boolean completed, boolean operationError) {
        FileListCallbacks callback = fragment.viewCallback;
        if (callback != null) {
            callback.onPendingOperations(completed, operationError);
        }
    }

    static void notifyCallbackHome(StructureViewFragment fragment) {
        FileListCallbacks callback = fragment.viewCallback;
        if (callback != null) {
            callback.onHome();
        }
    }

    static SelectionHelper getSelectionHelper(StructureViewFragment fragment) {
        return fragment.selectionHelper;
    }

    static StructureListAdapter getAdapter(StructureViewFragment fragment) {
        return fragment.adapter;
    }

    static boolean isCanDownload(StructureViewFragment fragment) {
        return fragment.canDownload;
    }

    static boolean isSelectionMode(StructureViewFragment fragment) {
        return fragment.selectionMode;
    }

    static boolean isCanUpload(StructureViewFragment fragment) {
        return fragment.canUpload;
    }

    static FileListCallbacks getViewCallback(StructureViewFragment fragment) {
        return fragment.viewCallback;
    }

    static FeedHost getStructureCallback(StructureViewFragment fragment) {
        return fragment.structureCallback;
    }

    static boolean isRefreshing(StructureViewFragment fragment) {
        return fragment.refreshing;
    }

    static ListView getListView(StructureViewFragment fragment) {
        return fragment.listView;
    }

    static String getCurrentPath(StructureViewFragment fragment) {
        return fragment.currentPath;
    }

    static ArrayList getOfflineFiles(StructureViewFragment fragment) {
        return fragment.offlineFiles;
    }

    static FilesUploadIndicator getUploadIndicator(StructureViewFragment fragment) {
        return fragment.uploadIndicator;
    }

    static void setCanDownload(StructureViewFragment fragment, boolean canDownload) {
        fragment.canDownload = canDownload;
    }

    static void setSelectionMode(StructureViewFragment fragment, boolean selectionMode) {
        fragment.selectionMode = selectionMode;
    }

    static void setCanUpload(StructureViewFragment fragment, boolean canUpload) {
        fragment.canUpload = canUpload;
    }

    static void clearCheckSnackbar(StructureViewFragment fragment) {
        // Only drops the reference without dismissing, so onRefreshComplete can show a new
        // check-for-updates snackbar.
        fragment.checkUpdatesSnackbar = null;
    }
}
