/*
 * Keeps a pool of browser fragments keyed by name, plus single slots for the search, document
 * pager and folder header fragments, and forwards host commands to whichever of them is shown. Two
 * ids drive the routing: currentFragment is the page on screen and lastFragment the last page that
 * is not an overlay. Most commands go to the browser for lastFragment through activeBrowser. When
 * lastFragment is 9, several commands go to the search fragment instead of the browser or as well
 * as it. saveState and restoreState carry the ids and fragment references across recreation
 * through the FragmentManager.
 */
package app.feed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.ActionBarUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import app.results.FilePagerFragment;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import results.NavigationEvent;
import app.files.FileItem;
import net.evvotec.sync.services.upload.DefaultUploadFilter;
import net.evvotec.sync.services.upload.UploadQueueManager;
import paths.PathUtils;
import sync.cache.SyncCache;

// Routes navigation/selection commands to the currently active file browser fragment.
public final class FragmentNavigator {
    /**
     * attachFragment sets the pager and folder slots together and keeps at most one of them
     * non-null, while restoreState may fill both.
     */
    private FilePagerFragment documentFragment;
    private FolderViewFragment folderFragment;
    /**
     * Created lazily by getSearchFragment or restored, and the other methods null-check it.
     */
    private ActivityFeedFragment searchFragment;
    /**
     * Both ids start at 1, and setCurrentFragmentId keeps lastFragment off overlay pages.
     */
    private int currentFragment = 1;
    private int lastFragment = 1;
    /**
     * Browsers keyed by name: PathUtils.fragmentKey maps a page id to its key, and the feed
     * browser lives under FEED.
     */
    private final HashMap<String, StructureViewFragment> fragments = new HashMap<>();

    /**
     * Chooses by lastFragment, not currentFragment, so an overlay on top does not change the
     * target. A browser without a view yields null, which makes the forwarding methods do nothing
     * before its view exists or after it is gone.
     */
    private StructureViewFragment activeBrowser() {
        StructureViewFragment current = getFragmentFor(lastFragment);
        if (current != null && current.getView() != null) {
            return current;
        }
        return null;
    }

    /**
     * Pages with these ids are never recorded as lastFragment.
     */
    public static boolean isOverlayPage(int id) {
        return id == 10 || id == 12 || id == 14 || id == 15;
    }

    public void pause() {
        ActivityFeedFragment f = searchFragment;
        if (f != null) {
            f.refreshEmptyState();
        }
    }

    /**
     * When page 9 is last, the search action mode is finished, and the active browser's selection
     * is stopped as well if there is one.
     */
    public void refresh() {
        if (lastFragment == 9 && searchFragment != null) {
            searchFragment.finishActionMode();
        }
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.stopSelection();
        }
    }

    public void dispatchUpdate(FileItem file) {
        if (lastFragment == 9 && searchFragment != null) {
            searchFragment.updateItem(file);
        }
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.updateItemProgress(file);
        }
    }

    /**
     * Returns true only when the chosen fragment's onBackPressed does; that is the search fragment
     * for id 9 and the active browser otherwise. No fragment means false.
     */
    public boolean isLoading(int id) {
        boolean handled = true;
        if (id == 9) {
            return searchFragment != null && searchFragment.onBackPressed();
        }
        StructureViewFragment current = activeBrowser();
        if (current == null || !current.onBackPressed()) {
            handled = false;
        }
        return handled;
    }

    /**
     * Uses the same routing as isLoading but drops the result, and for page 9 it exits search
     * instead of handling back.
     */
    public void stopLoading(int id) {
        if (id == 9) {
            if (searchFragment != null) {
                searchFragment.exitSearch();
                return;
            }
            return;
        }
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.onBackPressed();
        }
    }

    /**
     * Forwards to the folder header, which itself ignores paths other than its own.
     */
    public void refreshFolderTitle(String folderPath) {
        if (folderFragment != null) {
            folderFragment.refreshPath(folderPath);
        }
    }

    public void setBusy(boolean busy) {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.onRefreshComplete(busy);
        }
    }

    /**
     * Acts only while page 9 is last, and it creates the search fragment through getSearchFragment
     * if none exists yet.
     */
    public void setSelectionMode(boolean enabled) {
        if (lastFragment == 9 && getSearchFragment() != null) {
            getSearchFragment().setBusy(enabled);
        }
    }

    /**
     * The upload event is emitted only while the browser is attached to a context, and tryEmit
     * returns without suspending. The indicator is reset either way.
     */
    public void uploadCurrent() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            if (current.getContext() != null) {
                UploadQueueManager.getEventFlow().tryEmit(DefaultUploadFilter.INSTANCE);
            }
            current.resetUploadIndicator();
        }
    }

    public void showMessage(String sessionId, String message) {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.onFileUploaded(sessionId, message);
        }
    }

    /**
     * The last argument tells the browser whether the shared cache already holds data.
     */
    public void reload() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.loadPage(30, 1, false, !SyncCache.getInstance().isEmpty());
        }
    }

    /**
     * The order matters: the folder stack is popped to the event's item, that item becomes
     * current, both paths are set to the event's path, and only then does the browser reload.
     */
    public void openItem(NavigationEvent event) {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            SyncItem item = event.getItem();
            current.popFolderTo(item);
            current.setCurrentElement(item);
            String itemPath = event.getPath();
            current.setPaths(itemPath, itemPath);
            current.reload(false, false);
        }
    }

    public void clearSelection() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.navigateToRoot();
        }
    }

    public void updateControls(boolean refresh, boolean animate) {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.reload(refresh, animate);
        }
    }

    /**
     * A null bundle leaves the defaults, and saved ids fall back to the current values when
     * absent. The fragments bundle that saveState writes must be present.
     */
    public void restoreState(FragmentManager fragmentManager, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        currentFragment = savedInstanceState.getInt("currentFragment", currentFragment);
        lastFragment = savedInstanceState.getInt("lastFragment", lastFragment);
        Bundle states = savedInstanceState.getBundle("fragmentsStates");
        for (String key : states.keySet()) {
            try {
                // Each stored reference is sorted by its type, not its key, into the map or a
                // single slot. An exception for one key is printed and the loop goes on with the
                // rest.
                Fragment fragment = fragmentManager.getFragment(states, key);
                if (fragment != null) {
                    if (fragment instanceof StructureViewFragment) {
                        fragments.put(key, (StructureViewFragment) fragment);
                    } else if (fragment instanceof ActivityFeedFragment) {
                        searchFragment = (ActivityFeedFragment) fragment;
                    } else if (fragment instanceof FilePagerFragment) {
                        documentFragment = (FilePagerFragment) fragment;
                    } else if (fragment instanceof FolderViewFragment) {
                        folderFragment = (FolderViewFragment) fragment;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every map entry is stored under its own key, and the search, pager and folder fragments
     * under e, i and v. An exception from putFragment is swallowed and that entry is left out of
     * the bundle, so restoreState will not find it.
     */
    public void saveState(FragmentManager fragmentManager, Bundle outState) {
        outState.putInt("currentFragment", currentFragment);
        outState.putInt("lastFragment", lastFragment);
        Bundle states = new Bundle();
        for (Map.Entry<String, StructureViewFragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            String key = entry.getKey();
            try {
                fragmentManager.putFragment(states, key, fragment);
            } catch (Exception ignored) {
            }
        }
        try {
            fragmentManager.putFragment(states, "e", searchFragment);
        } catch (Exception ignored) {
        }
        try {
            fragmentManager.putFragment(states, "i", documentFragment);
        } catch (Exception ignored) {
        }
        try {
            fragmentManager.putFragment(states, "v", folderFragment);
        } catch (Exception ignored) {
        }
        outState.putBundle("fragmentsStates", states);
    }

    /**
     * Clears both slots first so a previous pager or folder header is not kept, and other fragment
     * types leave both null. The activity goes full screen only when the attached pager is showing
     * an image.
     */
    public void attachFragment(AppCompatActivity activity, Fragment fragment) {
        documentFragment = null;
        folderFragment = null;
        if (fragment != null) {
            if (fragment instanceof FilePagerFragment) {
                documentFragment = (FilePagerFragment) fragment;
            } else if (fragment instanceof FolderViewFragment) {
                folderFragment = (FolderViewFragment) fragment;
            }
        }
        boolean isImage = fragment instanceof FilePagerFragment && ((FilePagerFragment) fragment).isImageShown();
        ActionBarUtils.setFullScreen(activity, isImage);
    }

    /**
     * Id 13 never changes lastFragment: if an overlay is showing, currentFragment falls back to
     * lastFragment, and otherwise nothing changes. Any other id becomes current, and it also
     * becomes last unless it is an overlay. Example: with last 2, setting 12 gives current 12 and
     * last still 2, and then 13 gives current 2.
     */
    public void setCurrentFragmentId(int id) {
        boolean siblingOfLast = id == 13;
        if (siblingOfLast) {
            if (isOverlayPage(currentFragment)) {
                currentFragment = lastFragment;
            }
        } else {
            if (!isOverlayPage(id)) {
                lastFragment = id;
            }
            currentFragment = id;
        }
    }

    public void closeSearch() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.showEmptyState();
        }
    }

    /**
     * Forwards the list only if the search fragment exists, without creating it.
     */
    public void selectItems(List items) {
        ActivityFeedFragment f = searchFragment;
        if (f != null) {
            f.populateItems(items);
        }
    }

    public void setFilter(String path) {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.uploadSingleFile(path);
        }
    }

    public void showList(List paths) {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.uploadFiles(paths);
        }
    }

    /**
     * Unlike most methods, this reaches every pooled browser, not just the active one, whether or
     * not it has a view.
     */
    public void refreshAll() {
        for (StructureViewFragment f : fragments.values()) {
            if (f != null) {
                f.refreshUploadStatus();
            }
        }
    }

    /**
     * The query goes to one place only: the search fragment when page 9 is last, and the active
     * browser otherwise.
     */
    public void search(String query) {
        if (lastFragment == 9) {
            if (searchFragment != null) {
                searchFragment.filterItems(query);
            }
        } else {
            StructureViewFragment current = activeBrowser();
            if (current != null) {
                current.searchFor(query);
            }
        }
    }

    public void scrollToTop() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.scrollToTop();
        }
    }

    public void expandAll() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.reloadElementsAndScroll();
        }
    }

    /**
     * Creates the search fragment on first use and keeps the instance, so save and restore can
     * carry it.
     */
    public ActivityFeedFragment getSearchFragment() {
        if (searchFragment == null) {
            searchFragment = new ActivityFeedFragment();
        }
        return searchFragment;
    }

    /**
     * Uses currentFragment, so overlays resolve too. A key from PathUtils.fragmentKey takes
     * precedence; without one, 12 gives the pager, 11 the FEED browser, 9 the search fragment and
     * any other id null.
     */
    public Fragment getCurrentFragment() {
        String name = PathUtils.fragmentKey(currentFragment);
        if (name != null) {
            return fragments.get(name);
        }
        switch (currentFragment) {
            case 12:
                return documentFragment;
            case 11:
                return fragments.get("FEED");
            case 9:
                return searchFragment;
            default:
                return null;
        }
    }

    public int getCurrentFragmentId() {
        return currentFragment;
    }

    public ArrayList getSelectedItems() {
        StructureViewFragment current = activeBrowser();
        if (current == null) {
            return null;
        }
        return current.getChildElements();
    }

    /**
     * Returns null when the chosen fragment is missing.
     */
    public ArrayList getCheckedItems() {
        if (lastFragment == 9) {
            if (searchFragment != null) {
                return searchFragment.getSelectedItems();
            }
        } else {
            StructureViewFragment current = activeBrowser();
            if (current != null) {
                return current.getSelectedElements();
            }
        }
        return null;
    }

    /**
     * Only browser page ids 1 to 8 and 11 return the active browser's collected items; any other
     * lastFragment gives null.
     */
    public ArrayList getNavigationItems() {
        switch (lastFragment) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                StructureViewFragment current = activeBrowser();
                if (current != null) {
                    return current.collectSelectedItems();
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * An empty server URL returns the existing feed browser, which may be null. Any other URL
     * creates a new feed browser that replaces the previous map entry.
     */
    public StructureViewFragment getOrCreateFeed(String serverUrl, String accountTitle) {
        if (TextUtils.isEmpty(serverUrl)) {
            return fragments.get("FEED");
        }
        StructureViewFragment f = StructureViewFragment.newInstance("FEED", serverUrl, accountTitle);
        fragments.put("FEED", f);
        return f;
    }

    public FilePagerFragment getDocumentFragment() {
        return documentFragment;
    }

    /**
     * No path is built for the offline root or without an active browser; otherwise the file name
     * is joined to the browser's current path.
     */
    public String buildPath(String fileName) {
        StructureViewFragment current = activeBrowser();
        if (current == null || current.isOfflineRoot()) {
            return null;
        }
        return PathUtils.join(null, new String[]{current.getPath(), fileName});
    }

    public Stack getStack() {
        StructureViewFragment current = activeBrowser();
        if (current == null) {
            return null;
        }
        return current.getFolderHistory();
    }

    public int getLastFragmentId() {
        return lastFragment;
    }

    public String getCurrentTitle() {
        StructureViewFragment current = activeBrowser();
        if (current == null) {
            return null;
        }
        return current.getLinkPath();
    }

    public FolderItem getFolderItem() {
        if (folderFragment != null) {
            return folderFragment.getFolderItem();
        }
        return null;
    }

    /**
     * Calls applySharing, so each call advances the folder's offline flags. The list always has
     * one element, which is null when the folder is not cached.
     */
    public ArrayList<FolderItem> getFolderItems() {
        if (folderFragment != null) {
            FolderItem folder = folderFragment.applySharing();
            ArrayList<FolderItem> list = new ArrayList<>();
            list.add(folder);
            return list;
        }
        return null;
    }

    /**
     * Unlike activeBrowser, this does not require the browser to have a view.
     */
    public String getCurrentPathString() {
        StructureViewFragment fragment = getFragmentFor(lastFragment);
        if (fragment == null) {
            return null;
        }
        return fragment.getPath();
    }

    public String getCurrentName() {
        StructureViewFragment current = activeBrowser();
        if (current == null) {
            return null;
        }
        return current.getStructureRoot();
    }

    /**
     * Null when the id has no key or no browser is pooled under it.
     */
    public StructureViewFragment getFragmentFor(int type) {
        String name = PathUtils.fragmentKey(type);
        if (name != null) {
            return fragments.get(name);
        }
        return null;
    }

    /**
     * Reuses the pooled browser for this name, or creates and pools one with no server URL or
     * title.
     */
    public StructureViewFragment getOrCreateFragment(String fragmentName) {
        StructureViewFragment fileBrowserFragment;
        fileBrowserFragment = fragments.get(fragmentName);
        if (fileBrowserFragment == null) {
            fileBrowserFragment = StructureViewFragment.newInstance(fragmentName, null, null);
            fragments.put(fragmentName, fileBrowserFragment);
        }
        return fileBrowserFragment;
    }

    public void resetList() {
        StructureViewFragment current = activeBrowser();
        if (current != null) {
            current.resetAndReload();
        }
    }

    /**
     * Also skips the view check, so a pooled browser without a view still reports its search mode.
     */
    public boolean isInContentMode() {
        StructureViewFragment current = getFragmentFor(lastFragment);
        return current != null && current.isSearchMode();
    }
}
