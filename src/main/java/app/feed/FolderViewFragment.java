/*
 * Shows a header for one folder and drives the action-mode menu for it; the folder is named by the
 * path in the fragment's arguments. For the named roots, the header's title, icon and info lines
 * come from the path alone. For any other folder they come from the folder item and permission
 * data in the shared SyncCache. The hosting activity must implement FeedHost and
 * FileViewCallbacks, and menu actions are passed to them, while applySharing rewrites the cached
 * offline flags of the folder and its subtree. bindHeader runs when the view is created and again
 * through refreshPath, and each run asks the activity to rebuild its menu.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.NetworkState;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.u0_2;

import java.util.List;

import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import account.AccountType;
import activities.ActionModeHost;
import net.serverdata.sharesync.ui.R;
import paths.PathUtils;
import permission.PermissionFormatter;
import sharing.PermissionLevel;
import storage.model.OfflineState;
import sync.cache.SyncCache;

public class FolderViewFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    public static final int DEFAULT_SHARE_MODE = 0;
    /**
     * Set in onAttach and cleared in onDetach, so menu handlers null-check both references before
     * use.
     */
    private FeedHost parentCallback;
    private FileViewCallbacks hostCallback;

    // Picks the folder icon from offline availability, emptiness and share kind.
    private static int folderIconRes(String path, boolean availableOffline, int shareCode) {
        // Read-only status comes from the path alone, and it only affects the icon when the share
        // kind below is 0 or 1.
        boolean readOnly = SyncItem.isReadOnly(path);
        List<SyncItem> items = SyncCache.getInstance().getItems(path);
        // A folder counts as empty both when the cache has no list for it and when its list has no
        // items.
        boolean empty = items == null || items.isEmpty();
        // A zero share code is replaced by 3 before mapping, the same substitution bindHeader
        // makes for the status it turns into text, so icon and text agree.
        if (shareCode == 0) {
            shareCode = 3;
        }
        int shareKind = AccountType.ordinal(shareCode);
        // Kinds other than 0 and 1 use the plain icon set, and because this check comes first,
        // read-only status is ignored for them.
        if (shareKind != 0 && shareKind != 1) {
            // Each branch picks one of four icons, with emptiness deciding first and offline
            // availability second; for example, a non-empty folder available offline gets
            // folder_big_offline.
            return empty ? availableOffline ? R.drawable.folder_big_grey_offline : 2131230980 : availableOffline ? R.drawable.folder_big_offline : 2131230978;
        }
        // For kinds 0 and 1, read-only folders use the visible set and all others fall through to
        // the shared set below.
        if (readOnly) {
            return empty ? availableOffline ? R.drawable.folder_big_grey_visible_offline : 2131230984 : availableOffline ? R.drawable.folder_big_visible_offline : 2131230990;
        }
        return empty ? availableOffline ? R.drawable.folder_big_grey_shared_offline : 2131230982 : availableOffline ? R.drawable.folder_big_shared_offline : 2131230987;
    }

    /**
     * Named roots get a fixed localized title, checked in order with the offline path first. Any
     * other folder uses the cached item's title, or PathUtils.getName of the path when the item is
     * not in the cache.
     */
    private String folderTitle(Context context) {
        String folderPath = getFolderPath();
        if (PathUtils.isOfflinePath(folderPath)) {
            return context.getString(R.string.offline_files_folder_name);
        }
        if (PathUtils.isRoot(folderPath, "FEED")) {
            return context.getString(R.string.activity_folder_name);
        }
        if (PathUtils.isRoot(folderPath, "filesync")) {
            return context.getString(R.string.drawer_main);
        }
        if (PathUtils.isRoot(folderPath, "documents")) {
            return context.getString(R.string.documents_folder_name);
        }
        if (PathUtils.isRoot(folderPath, "pictures")) {
            return context.getString(R.string.pictures_folder_name);
        }
        if (PathUtils.isRoot(folderPath, "desktop")) {
            return context.getString(R.string.desktop_folder_name);
        }
        FolderItem folderItem = getFolderItem();
        return folderItem != null ? folderItem.getTitle() : PathUtils.getName(folderPath);
    }

    /**
     * Requires the fragment to have been given an arguments bundle; the path under this key is the
     * single input the other methods work from.
     */
    private String getFolderPath() {
        return getArguments().getString("folder_link_path");
    }

    /**
     * Fills title, icon, info text and the updating line from the current cache state; it can be
     * run repeatedly and overwrites what it set before.
     */
    private void bindHeader(View view) {
        // refreshPath passes getView(), which is null while the fragment has no view, so a null
        // view ends the call here.
        if (view == null) {
            return;
        }

        String path = getFolderPath();
        ImageView imageView = (ImageView) view.findViewById(R.id.folder_image);
        TextView titleView = (TextView) view.findViewById(R.id.folder_title);
        TextView infoView = (TextView) view.findViewById(R.id.folder_info);
        TextView updatingView = (TextView) view.findViewById(R.id.folder_updating);
        titleView.setText(folderTitle(view.getContext()));
        // The root branches follow folderTitle's order, and they leave the info and updating views
        // untouched.
        if (PathUtils.isOfflinePath(path)) {
            imageView.setImageResource(R.drawable.offline_empty);
        } else if (PathUtils.isRoot(path, "FEED")) {
            imageView.setImageResource(2131230871);
        } else if (PathUtils.isRoot(path, "filesync")) {
            // The named file roots take the default icon: not offline, with share code 0, which
            // folderIconRes treats as 3.
            imageView.setImageResource(folderIconRes(path, false, 0));
        } else if (PathUtils.isRoot(path, "documents")) {
            imageView.setImageResource(folderIconRes(path, false, 0));
        } else if (PathUtils.isRoot(path, "pictures")) {
            imageView.setImageResource(folderIconRes(path, false, 0));
        } else if (PathUtils.isRoot(path, "desktop")) {
            imageView.setImageResource(folderIconRes(path, false, 0));
        } else {
            FolderItem folderItem = getFolderItem();
            // A folder missing from the cache gets the default icon and both text lines are
            // hidden; 8 is View.GONE, so they take no space.
            if (folderItem == null) {
                imageView.setImageResource(folderIconRes(path, false, 0));
                infoView.setVisibility(8);
                updatingView.setVisibility(8);
            } else {
                imageView.setImageResource(folderIconRes(path, folderItem.isAvailable(), folderItem.getStatus()));
                Context context = infoView.getContext();
                boolean isAvailable = folderItem.isAvailable();
                int status = folderItem.getStatus();
                PermissionFormatter data = SyncCache.getInstance().getData(path);
                // Missing permission data counts as not view-only and leaves the owner name empty.
                boolean viewOnly = data != null && data.getPermissionLevel() == PermissionLevel.PERMISSION_READ;
                String sharedBy = data == null ? "" : data.getOwnerName();
                // Same zero-to-3 substitution as in folderIconRes, so the text matches the icon
                // chosen above.
                if (status == 0) {
                    status = 3;
                }
                StringBuilder builder = new StringBuilder();
                int shareKind = AccountType.ordinal(status);
                // Kind 0 adds the shared-by-you line, and kind 1 adds the shared-by-owner line,
                // using the view-only wording when permission is read. Any other kind adds no
                // share line.
                if (shareKind != 0) {
                    if (shareKind == 1) {
                        if (viewOnly) {
                            builder.append(context.getString(R.string.folder_shared_by_user_view, sharedBy));
                            builder.append("\n");
                        } else {
                            builder.append(context.getString(R.string.folder_shared_by_user, sharedBy));
                            builder.append("\n");
                        }
                    }
                } else {
                    builder.append(context.getString(R.string.folder_shared_by_you));
                    builder.append("\n");
                }
                // The offline line comes last and gets no trailing newline.
                if (isAvailable) {
                    builder.append(context.getString(R.string.folder_added_to_offline));
                }
                String info = builder.toString();
                // With neither a share line nor the offline line the text is empty and the view is
                // hidden; otherwise 0 (View.VISIBLE) shows it. For example, a kind-1 folder with
                // read permission that is available offline shows two lines.
                if (TextUtils.isEmpty(info)) {
                    infoView.setVisibility(8);
                } else {
                    infoView.setVisibility(0);
                    infoView.setText(info);
                }
                // The updating line shows only when the folder itself is available offline and
                // hasOfflineChild finds a qualifying descendant.
                updatingView.setVisibility((!folderItem.isAvailable() || !hasOfflineChild(getFolderPath())) ? 8 : 0);
            }
        }
        // Rebuilding the menu makes onPrepareOptionsMenu read the same cache state again, so menu
        // visibility follows the header. This is skipped while detached, when getActivity() is
        // null.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Walks the cached tree depth first and stops at the first hit, counting only available items.
     * An available folder is searched recursively, and an available file counts when its level is
     * 1 or 3. Unavailable folders are not entered, and a path with no cached list yields false.
     */
    private static boolean hasOfflineChild(String path) {
        List<SyncItem> items = SyncCache.getInstance().getItems(path);
        if (items != null) {
            for (SyncItem syncItem : items) {
                if (syncItem.isAvailable()) {
                    if (syncItem.isFolder()) {
                        if (hasOfflineChild(syncItem.getPath())) {
                            return true;
                        }
                    } else {
                        int level = syncItem.getLevel();
                        if (level == 1 || level == 3) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes the pending value to updatePending on the flags of every cached child. It descends
     * into child folders that are not offline themselves, so an offline subfolder has its own
     * flags updated but its contents keep theirs. Recursion ends at paths the cache has no list
     * for.
     */
    private static void setSubtreeShared(String path, boolean pending) {
        List<SyncItem> items = SyncCache.getInstance().getItems(path);
        if (items != null) {
            for (SyncItem syncItem : items) {
                OfflineState flags = syncItem.getFlags();
                flags.updatePending(pending);
                if (syncItem.isFolder() && !flags.isOffline()) {
                    setSubtreeShared(syncItem.getPath(), pending);
                }
            }
        }
    }

    /**
     * Returns null both when the path is not cached and when the cached item is not a FolderItem.
     */
    public final FolderItem getFolderItem() {
        SyncItem itemByPath = SyncCache.getInstance().findItemByPath(getFolderPath());
        if (itemByPath instanceof FolderItem) {
            return (FolderItem) itemByPath;
        }
        return null;
    }

    /**
     * Advances the folder's offline flags one step, replaces them on the folder and propagates the
     * new active state to its subtree. Reading (offline, pending) before as (makeOffline,
     * markPending) after: (false,false)→(true,false), (true,false)→(false,false),
     * (false,true)→(true,true) and (true,true)→(false,true). Returns null and changes nothing when
     * the folder is not cached.
     */
    public final FolderItem applySharing() {
        boolean markPending;
        boolean makeOffline;
        FolderItem folderItem = getFolderItem();
        if (folderItem != null) {
            OfflineState flags = folderItem.getFlags();
            if (!flags.isOffline() && !flags.isPending()) {
                markPending = false;
                makeOffline = true;
            } else if (!flags.isPending() || !flags.isOffline()) {
                if (flags.isOffline()) {
                    markPending = false;
                    makeOffline = false;
                } else {
                    makeOffline = true;
                    markPending = true;
                }
            } else {
                markPending = true;
                makeOffline = false;
            }
            // The first constructor argument is always 0 here, and the new state's isActive
            // decides the pending value pushed to every descendant.
            OfflineState offlineState = new OfflineState(0, makeOffline, markPending);
            folderItem.setFlags(offlineState);
            setSubtreeShared(folderItem.getPath(), offlineState.isActive());
            return folderItem;
        }
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.parentCallback = (FeedHost) activity;
            FileViewCallbacks fileViewCallbacks = (FileViewCallbacks) activity;
            this.hostCallback = fileViewCallbacks;
            fileViewCallbacks.onFileRenamed(activity.getString(R.string.search_field_hint_full, new Object[]{folderTitle(activity)}));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StructureViewFragment.ICallback interface");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.folder_view_layout, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDetach() {
        super.onDetach();
        this.parentCallback = null;
        this.hostCallback = null;
    }

    @Override // androidx.appcompat.widget.z3_2
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_item_delete) {
            if (this.hostCallback != null) {
                this.hostCallback.onRetryRequested();
            }
            return true;
        } else if (itemId == R.id.menu_item_offline_add || itemId == R.id.menu_item_offline_remove) {
            // The add and remove items share one handler that reads the cached state. Inactive
            // calls onDismissRequested, pending and offline calls onOfflineChanged(false), offline
            // alone calls onDismissRequested, and pending alone calls onOfflineChanged(true). An
            // active state that is neither offline nor pending does nothing.
            OfflineState state = SyncCache.getInstance().getState(getFolderPath());
            if (this.hostCallback != null) {
                if (!state.isActive()) {
                    this.hostCallback.onDismissRequested();
                } else if (state.isPending() && state.isOffline()) {
                    this.hostCallback.onOfflineChanged(false);
                } else if (state.isOffline()) {
                    this.hostCallback.onDismissRequested();
                } else if (state.isPending()) {
                    this.hostCallback.onOfflineChanged(true);
                }
            }
            return true;
        } else if (itemId == R.id.menu_item_email_link) {
            if (this.parentCallback != null) {
                SyncItem folderItem = getFolderItem();
                // No intent is launched when the folder is not in the cache.
                if (folderItem != null) {
                    this.parentCallback.launchIntent(u0_2.e(getActivity(), folderItem.getPath(), folderItem.getTitle(), folderItem.isFile()));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPrepareOptionsMenu(Menu menu) {
        ActionModeHost actionModeHost = (ActionModeHost) getActivity();
        if (actionModeHost != null && actionModeHost.isContentVisible()) {
            actionModeHost.setTitle("", false);
            Menu actionMenu = actionModeHost.inflateMenu(R.menu.actionmode_file_menu, this, false);
            String folderPath = getFolderPath();
            // Root paths hide all four actions and return early.
            if (PathUtils.isRootPath(folderPath)) {
                actionMenu.findItem(R.id.menu_item_delete).setVisible(false);
                actionMenu.findItem(R.id.menu_item_offline_add).setVisible(false);
                actionMenu.findItem(R.id.menu_item_offline_remove).setVisible(false);
                actionMenu.findItem(R.id.menu_item_email_link).setVisible(false);
                return;
            }
            SyncItem folderItem = getFolderItem();
            PermissionFormatter data = SyncCache.getInstance().findData(folderPath);
            // Delete needs network and either no permission data or write or full-control
            // permission.
            boolean canDelete = NetworkState.isOnline() && (data == null || data.getPermissionLevel() == PermissionLevel.PERMISSION_WRITE || data.getPermissionLevel() == PermissionLevel.PERMISSION_FULL_CONTROL);
            boolean isActive = SyncCache.getInstance().getState(folderPath).isActive();
            // Exactly one of the two offline items is visible, decided by whether the cached state
            // is active.
            boolean canAddOffline = !isActive;
            // Email link needs network, a cached folder, and either an empty key, missing
            // permission data or full control.
            boolean canEmailLink = NetworkState.isOnline() && folderItem != null && (folderItem.isKeyEmpty() || data == null || data.getPermissionLevel() == PermissionLevel.PERMISSION_FULL_CONTROL);
            actionMenu.findItem(R.id.menu_item_delete).setVisible(canDelete);
            actionMenu.findItem(R.id.menu_item_offline_add).setVisible(canAddOffline);
            actionMenu.findItem(R.id.menu_item_offline_remove).setVisible(isActive);
            actionMenu.findItem(R.id.menu_item_email_link).setVisible(canEmailLink);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindHeader(view);
    }

    /**
     * A null or empty path refreshes unconditionally; otherwise only a path that
     * PathUtils.pathsEqual matches to this folder's path does.
     */
    public final void refreshPath(String path) {
        if (TextUtils.isEmpty(path) || PathUtils.pathsEqual(path, getFolderPath())) {
            bindHeader(getView());
        }
    }
}
