/*
 * Lets the user browse folders to pick a location. navigateTo records the entry and sets the path
 * pair through setLocation, which tells the host via onFolderRenamed. For folders or the root it
 * then calls loadFiles, which notifies the host and reloads the list through refreshItems.
 * refreshItems titles the action bar and fills the shared items list with either the root folders
 * or the cached children of currentLinkPath from SyncCache. Opening a folder pushes the previous
 * entry onto backStack for navigateBack, and the stack and current entry are kept in the
 * saved-state bundle.
 */
package app.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.ActionBarUtils;
import androidx.core.view.NetworkState;
import androidx.fragment.app.Fragment;

import paths.PathUtils;
import app.roots.RootConstants;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import app.ui.lists.ItemFilter;
import app.ui.lists.StructureListAdapter;
import net.serverdata.sharesync.ui.R;
import sync.cache.SyncCache;

import java.util.ArrayList;
import java.util.Stack;

public class SelectLocationFragment extends Fragment implements AdapterView.OnItemClickListener, ItemFilter {
    public static final int NO_REQUEST_CODE;
    /**
     * Set by the cast in onAttach and cleared in onDetach; every use checks for null, so calls
     * made while detached skip the host.
     */
    private FolderActionCallback callback;
    /**
     * The same list object is handed to the adapter in onViewCreated and refilled in place by
     * refreshItems.
     */
    private ArrayList items;
    private ListView listView;
    private TextView emptyText;
    private SyncItem currentEntry;
    private String currentLinkPath;
    private String currentPath;
    /**
     * Holds the entries left behind when opening a folder; it may hold null, which navigateTo
     * treats as the root.
     */
    private final Stack backStack = new Stack<>();
    /**
     * Stays null until the root folders are built while an account name is known.
     */
    private ArrayList cachedRoots;

    static {
        NO_REQUEST_CODE = 0;
    }

    public SelectLocationFragment() {
        this.currentPath = "";
        this.currentLinkPath = "";
    }

    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("");
    }

    private void refreshItems() {
        items.clear();

        if (PathUtils.isOfflinePath(currentPath)) {
            if (getActivity() != null) {
                String title = getString(R.string.offline_files_folder_name);

                AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                if (appCompatActivity != null) {
                    ActionBarUtils.setTitle(appCompatActivity, title);
                }
            }
        } else if (PathUtils.isRootPath(currentPath) || isNullOrEmpty(currentLinkPath)) {
            // The first seven entries of ROOTS and ROOT_TITLES are expected to match by index. If
            // the last path segment equals ROOTS[2], the title is ROOT_TITLES[2]; with no match it
            // falls back to the login title.
            int[] rootTitles = RootConstants.ROOT_TITLES;
            String[] rootKeys = RootConstants.ROOTS;

            String title;
            String rootKey = PathUtils.getName(currentPath);

            label4: {
                for (int i = 0; i < 7; ++i) {
                    if (rootKey.equals(rootKeys[i])) {
                        title = getString(rootTitles[i]);
                        break label4;
                    }
                }
                title = getString(R.string.login_actionbar_title);
            }

            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            if (appCompatActivity != null) {
                ActionBarUtils.setTitle(appCompatActivity, title);
            }
        } else {
            // Inside a folder, the title is that entry's own title, or empty when there is no
            // entry.
            String title = currentEntry == null
                ? ""
                : currentEntry.getTitle();

            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            if (appCompatActivity != null) {
                ActionBarUtils.setTitle(appCompatActivity, title);
            }
        }

        ArrayList newItems;

        // With no folder selected the list shows the seven root folders, built once and reused from
        // cachedRoots.
        if (isNullOrEmpty(currentLinkPath)) {
            newItems = cachedRoots;
            if (newItems != null) {
                if (!newItems.isEmpty()) {
                    items.addAll(newItems);
                }
            } else {
                newItems = new ArrayList();
                int[] rootTitles = RootConstants.ROOT_TITLES;
                String[] rootKeys = RootConstants.ROOTS;

                for (int i = 0; i < 7; ++i) {
                    String rootPath = PathUtils.getRootPath(rootKeys[i]);
                    // Each root item uses its root path as both key and path, so opening it sets
                    // currentPath and currentLinkPath to the same value.
                    newItems.add(new FolderItem(rootPath, rootPath, getString(rootTitles[i]), 3));
                }

                // The root list is only cached once an account is known.
                var accountName = SyncCache.getInstance().getAccountName();
                if (!TextUtils.isEmpty(accountName)) {
                    cachedRoots = newItems;
                }

                items.addAll(newItems);
            }
        } else {
            // Below the roots the list comes only from SyncCache; a null result leaves the list
            // empty, which reloadList shows as the empty-folder label.
            newItems = SyncCache.getInstance().getItems(currentLinkPath);
            if (newItems != null) {
                items.addAll(newItems);
            }
        }

        // Fast scroll turns on only above 50 items: 51 enables it, 50 does not.
        listView.setFastScrollEnabled(items != null && items.size() > 50);
    }

    @Override
    public final boolean matches(final SyncItem item) {
        FolderActionCallback folderActionCallback = this.callback;
        // Without a host no item matches; onItemClick does not open a matching folder.
        return folderActionCallback != null && folderActionCallback.canDrop(item);
    }

    public final void reloadList(final boolean keepScroll) {
        int n;
        try {
            refreshItems();
            ((StructureListAdapter) listView.getAdapter()).setItems(items);
            ((StructureListAdapter) listView.getAdapter()).notifyDataSetChanged();
            // Visibility values 0 and 8 are View.VISIBLE and View.GONE, so exactly one of the
            // empty label and the list is shown.
            if (items.isEmpty()) {
                emptyText.setVisibility(0);
                listView.setVisibility(8);
                n=1;
            } else {
                emptyText.setVisibility(8);
                listView.setVisibility(0);
                n=0;
            }

            // Scrolls back to the top only for a non-empty list when keepScroll is false.
            if (n != 0 || keepScroll) {
                return;
            }

            listView.setSelection(0);
        } catch (IllegalStateException throwableE) {
            throwableE.printStackTrace();
        }
    }

    public final Stack getBackStack() {
        return this.backStack;
    }

    public final String getCurrentLinkPath() {
        return this.currentLinkPath;
    }

    public final String getCurrentPath() {
        return this.currentPath;
    }

    public final boolean isAtRoot() {
        // Both navigateTo(null) and goHome set the path to empty, so this is true after either.
        return isNullOrEmpty(currentPath);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host must implement FolderActionCallback; any failure of this cast is rethrown
            // as ClassCastException, so attaching fails at once.
            this.callback = (FolderActionCallback) context;
        } catch (Exception e) {
            throw new ClassCastException("Activity must implement SelectLocationFragment.ICallBack");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_location, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        SyncItem item = (SyncItem) this.items.get(position);

        // Files and folders the host matches are ignored. Otherwise the current entry, null at the
        // root, is pushed so navigateBack can return to it.
        if (item.isFolder() && !matches(item)) {
            backStack.push(currentEntry);
            navigateTo(item, true);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("history", new ArrayList<>(backStack));
        SyncItem item = currentEntry;
        if (item != null) {
            // At the root nothing is stored under "current", so a restore goes through goHome and
            // the saved history is not read.
            outState.putSerializable("current", item);
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyText = view.findViewById(R.id.empty_structure_text_label);
        emptyText.setText(R.string.empty_folder_label);

        listView = view.findViewById(R.id.structure_list);
        listView.setOnItemClickListener(this);

        items = new ArrayList<>();

        // The adapter also receives this fragment as its ItemFilter, so its matching goes through
        // matches.
        listView.setAdapter(new StructureListAdapter(view.getContext(), items, false, null, null, null, this));

        if (savedInstanceState != null && savedInstanceState.containsKey("current")) {
            ArrayList<SyncItem> list = null;

            if (savedInstanceState.containsKey("history")) {
                var serializable = savedInstanceState.getSerializable("history");
                // History is restored only when it comes back as an ArrayList; otherwise the stack
                // keeps its present contents.
                if (serializable instanceof ArrayList) {
                    list = (ArrayList<SyncItem>) serializable;
                }
            }

            if (list != null) {
                backStack.clear();
                backStack.addAll(list);
            }

            var item = (SyncItem) savedInstanceState.getSerializable("current");
            navigateTo(item, true);
        } else {
            goHome();
        }

        // A final reload fills the list in both branches without moving the scroll position, since
        // goHome alone does not reload.
        reloadList(true);
    }

    public final boolean navigateBack() {
        if (backStack.isEmpty()) {
            // With no history, the host is told to refresh and false is returned, letting the
            // caller handle back itself.
            if (callback != null) {
                callback.onRefresh();
            }
            return false;
        }

        navigateTo((SyncItem) backStack.pop(), true);
        return true;
    }

    public final void resetNavigation() {
        backStack.clear();
        // Unlike goHome, this also runs loadFiles through navigateTo, so the root list is
        // reloaded.
        navigateTo(null, true);
    }

    public final void loadFiles(final int requestCode, final boolean updated) {
        if (callback != null) {
            callback.onRefresh();
        }

        // At the root, the list is rebuilt from the root folders with no host request, whatever
        // the request code.
        if (isAtRoot()) {
            reloadList(false);
            return;
        }

        // Online, the cached list is shown first only when updated is true, then the host is asked
        // to fetch: code 8 calls onItemUpdated, 30 calls onFolderShareChanged, and other codes
        // call nothing. For example, navigateTo(folder, true) online calls onRefresh, reloads,
        // then onItemUpdated(key, path, true).
        if (NetworkState.isOnline()) {
            if (updated) {
                reloadList(false);
            }

            FolderActionCallback folderActionCallback = callback;
            if (folderActionCallback != null) {
                if (requestCode == 8) {
                    folderActionCallback.onItemUpdated(currentPath, currentLinkPath, updated);
                } else if (requestCode == 30) {
                    folderActionCallback.onFolderShareChanged(currentPath, currentLinkPath, updated);
                }
            }
            return;
        }

        reloadList(false);
    }

    public final void navigateTo(final SyncItem item, final boolean refresh) {
        currentEntry = item;

        if (item == null) {
            setLocation("", "");
        } else {
            // The item's key becomes currentPath and its path becomes currentLinkPath.
            setLocation(item.getKey(), item.getPath());
        }

        // A non-folder entry changes the location but loads nothing.
        if (currentEntry == null || currentEntry.isFolder()) {
            loadFiles(8, refresh);
        }
    }

    public final void setLocation(final String path, final String linkPath) {
        currentPath = path;
        currentLinkPath = linkPath;

        // Only the host and the options menu are updated here; the list is not reloaded.
        if (callback != null) {
            callback.onFolderRenamed(path, linkPath);
        }
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public final void goHome() {
        // Clears the location without touching the back stack or reloading the list.
        setLocation("", "");

        if (callback != null) {
            callback.onSelectionCleared();
        }
    }
}
