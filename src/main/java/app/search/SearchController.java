/*
 * Manages the toolbar menu, the search field and the drawer home button for the main activity;
 * createFor picks TabletSearchController as the tablet variant. The activity calls initViews to
 * bind the drawer fragment and setupMenu to build the options menu. updateTitle and setTitle
 * change the title and then call updateMenuItems, which shows search, sort, refresh or clear
 * according to searchActive. The fragment type comes from the activity's FragmentNavigator, and
 * most methods return defaults when there is no navigator. searchOpen and pendingRefresh are
 * package fields that SearchViewCallbacks and the tablet click handlers also write.
 */
package app.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.Stack;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.DrawerContentFragment;

import app.analytics.NotificationHelper;
import app.feed.FragmentNavigator;
import app.results.FilePagerFragment;
import app.results.FileSelectionListener;

import app.files.FileItem;

import paths.PathUtils;

import activities.ActionModeHost;

public class SearchController implements OnMenuItemClickListener, ActionModeHost, TextView.OnEditorActionListener, FileSelectionListener {
    DrawerContentFragment drawerFragment;
    private MenuItem refreshItem;
    private EditText searchEdit;
    /**
     * True while the search field is expanded. setHomeVisible then always passes true to the
     * drawer.
     */
    boolean searchOpen;
    private MenuItem searchItem;
    /**
     * True while the title shows search results. It swaps the search, sort and refresh items for
     * the clear item.
     */
    private boolean searchActive;
    private MenuItem clearItem;
    MainActivity activity;
    private MenuItem sortItem;
    private boolean drawerLocked;
    /**
     * Id of the drawer entry last accepted by setCurrentFragment. saveState writes it and
     * initViews checks it again in the drawer.
     */
    private int fragmentId = 0;
    /**
     * Set when a refresh is requested while search is open. The search close handlers consume it
     * by rebuilding the options menu.
     */
    boolean pendingRefresh;

    public SearchController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * These static accessors let helper classes in this package reach the private menu item and
     * edit field.
     */
    static MenuItem getRefreshItem(SearchController searchController) {
        return searchController.refreshItem;
    }

    static EditText getSearchEdit(SearchController searchController) {
        return searchController.searchEdit;
    }

    /**
     * Chooses the tablet subclass when the is_tablet boolean resource is true, and this base class
     * otherwise.
     */
    public static SearchController createFor(MainActivity activity) {
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            return new TabletSearchController(activity);
        }
        return new SearchController(activity);
    }

    /**
     * Needs initViews to have run, because it reads the toolbar and the navigation state.
     * searchOpen is reset because a freshly built menu starts with the search view collapsed.
     */
    public final void setupMenu(Menu menu) {
        this.searchOpen = false;
        if (isDrawerReady() && !FragmentNavigator.isOverlayPage(getFragmentType()) && isSearchAvailable()) {
            // The activity becomes the click listener. The items are looked up after inflation
            // because inflateMenu clears the old menu.
            inflateMenu(R.menu.sturcture_menu, this.activity, true);
            this.refreshItem = getMenu().findItem(R.id.menu_item_refresh);
            this.searchItem = getMenu().findItem(R.id.menu_item_search);
            this.clearItem = getMenu().findItem(R.id.menu_item_clear);
            this.sortItem = getMenu().findItem(R.id.menu_item_sort);
            updateMenuItems();
            // While results are shown, the search view is not wired, so the editor and expand
            // listeners are attached only in normal mode.
            if (!this.searchActive) {
                this.refreshItem.setVisible(true);
                getMenu().findItem(R.id.menu_item_clear).setVisible(false);
                this.searchItem.setVisible(true);
                // The edit field is the search item's action view. If it is null, no listeners are
                // attached.
                this.searchEdit = (EditText) this.searchItem.getActionView();
                if (this.searchEdit != null) {
                    this.searchEdit.setOnEditorActionListener(this);
                    MenuItemCompat.setOnActionExpandListener(this.searchItem, new SearchViewCallbacks(this));
                }
            }
        }
    }

    public final void saveState(Bundle outState) {
        outState.putInt("state_fragment_id", this.fragmentId);
    }

    /**
     * Chooses the home button state from the fragment type. Folder-like types go to the content,
     * back-stack and root checks. Type 9 follows whether its search fragment is searching. Types
     * 12, 14 and 15 pass false with the force flag set. Any other type leaves the button alone.
     */
    public void updateNavigationState() {
        FragmentNavigator model = getModel();
        switch (getFragmentType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                if (model != null) {
                    if (model.isInContentMode()) {
                        setHomeVisible(true, false);
                        return;
                    }
                    String currentPath = model.getCurrentPathString();
                    // A null path counts as the base folder. Example: with an empty stack, a root
                    // path passes false and a subfolder path passes true.
                    boolean isBaseFolder = currentPath == null || PathUtils.isRootPath(currentPath);
                    Stack stack = model.getStack();
                    // A non-empty back stack always enables the back arrow; otherwise only outside the base folder.
                    setHomeVisible(!(stack != null && stack.size() > 0 && stack.peek() != null ? false : isBaseFolder), false);
                    return;
                }
                return;
            case 9:
                if (model != null) {
                    setHomeVisible(model.getSearchFragment().isSearching(), false);
                    return;
                }
                return;
            case 12:
            case 14:
            case 15:
                setHomeVisible(false, true);
                return;
            default:
                return;
        }
    }

    /**
     * Id 0, or a missing activity, is ignored. Reselecting the current entry lets the activity
     * handle drawer mode instead of swapping fragments, except for types 10, 14 and 15. Either
     * branch closes the drawer afterwards through refreshFragment.
     */
    public final void selectFragment(int id) {
        if (id != 0 && this.activity != null) {
            if (id == this.fragmentId && getFragmentType() != 10 && getFragmentType() != 14 && getFragmentType() != 15) {
                this.activity.handleDrawerMode(getFragmentType());
            } else {
                int drawerType;
                MainActivity mainActivity = this.activity;
                // Ids 2 to 10 map to themselves. Every other id, including 1 and negative values,
                // falls back to type 1.
                switch (id) {
                    default:
                        drawerType = 1;
                        break;
                    case 2:
                        drawerType = 2;
                        break;
                    case 3:
                        drawerType = 3;
                        break;
                    case 4:
                        drawerType = 4;
                        break;
                    case 5:
                        drawerType = 5;
                        break;
                    case 6:
                        drawerType = 6;
                        break;
                    case 7:
                        drawerType = 7;
                        break;
                    case 8:
                        drawerType = 8;
                        break;
                    case 9:
                        drawerType = 9;
                        break;
                    case 10:
                        drawerType = 10;
                        break;
                }
                mainActivity.showFragmentById(drawerType);
                // Opening entry 9 also cancels the sync notification.
                if (id == 9) {
                    NotificationHelper.cancelSyncNotification();
                }
            }
            refreshFragment();
        }
    }

    /**
     * Negative ids are ignored. The drawer check mark and the stored id always change together.
     */
    public final void setCurrentFragment(int id) {
        if (id >= 0) {
            if (this.drawerFragment != null) {
                this.drawerFragment.setCheckedItem(id);
            }
            this.fragmentId = id;
        }
    }

    public void setHomeVisible(boolean setBackMode, boolean forceIfSearch) {
        // Does nothing until initViews has bound the drawer fragment.
        if (this.drawerFragment != null) {
            this.drawerFragment.setDrawerEnabledAnimated((this.searchOpen ? true : setBackMode), forceIfSearch);
        }
    }

    public final void resetSearchMode() {
        this.searchActive = false;
        // The menu is built again so the search field gets its listener back.
        this.activity.supportInvalidateOptionsMenu();
    }

    public void setSearchHint(String hint) {
    }

    public void onSearchStateChanged(boolean opened) {
    }

    /**
     * Each item is null-checked because updateTitle can call this before setupMenu has looked the
     * items up.
     */
    public final void updateMenuItems() {
        boolean sortVisible;
        boolean searchVisible = true;
        if (this.sortItem != null) {
            MenuItem menuItem = this.sortItem;
            // Sort is hidden while results are shown and on fragment type 9.
            if (this.searchActive || getFragmentType() == 9) {
                sortVisible = false;
            } else {
                sortVisible = true;
            }
            menuItem.setVisible(sortVisible);
        }
        if (this.refreshItem != null) {
            this.refreshItem.setVisible(!this.searchActive);
            // Refresh uses show-as-action 0 (never) when it is hidden or sort is visible, and 1
            // (if room) otherwise. Example: searchActive false on type 9 hides sort, so the
            // visible refresh gets 1.
            if (!this.refreshItem.isVisible() || this.sortItem.isVisible()) {
                this.refreshItem.setShowAsAction(0);
            } else {
                this.refreshItem.setShowAsAction(1);
            }
        }
        if (this.searchItem != null) {
            MenuItem menuItem2 = this.searchItem;
            if (this.searchActive) {
                searchVisible = false;
            }
            menuItem2.setVisible(searchVisible);
        }
        if (this.clearItem != null) {
            this.clearItem.setVisible(this.searchActive);
        }
    }

    public final void setPendingRefresh() {
        this.pendingRefresh = true;
    }

    public final void notifyDrawerOpened() {
        if (this.drawerFragment != null) {
            this.drawerFragment.syncDrawerToggle();
        }
    }

    public void onSearchClosed() {
    }

    public final void notifyDrawerClosed() {
        if (this.drawerFragment != null) {
            this.drawerFragment.updateNotificationCount();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return findToolbar(true);
    }

    @Override
    public final void updateTitle(String title, boolean isEmpty, boolean active) {
        // isEmpty selects the toolbar (the tablet override may pick the content toolbar). active
        // becomes searchActive before the menu items are refreshed.
        Toolbar toolbar = findToolbar(isEmpty);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        this.searchActive = active;
        updateMenuItems();
        if (this.activity != null) {
            this.activity.onToolbarUpdated();
        }
    }

    @Override
    public final boolean isTablet() {
        return this.activity.getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public final void setDrawerLocked(boolean isSelection) {
        this.drawerLocked = isSelection;
    }

    @Override
    public final Menu inflateActivityFeedMenu(OnMenuItemClickListener listener) {
        Toolbar toolbar = findToolbar(true);
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.activity_feed_menu);
            toolbar.setOnMenuItemClickListener(listener);
            return toolbar.getMenu();
        }
        return null;
    }

    public final void refreshFragment() {
        // Only closes the drawer, and only once the drawer fragment is bound.
        if (this.drawerFragment != null) {
            this.drawerFragment.closeDrawer();
        }
    }

    @Override
    public final Menu inflateMenu(int menuId, OnMenuItemClickListener listener, boolean isEmpty) {
        // Clearing before inflating makes repeated calls replace the items instead of duplicating
        // them. Returns null when no toolbar is found.
        Toolbar toolbar = findToolbar(isEmpty);
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuId);
            toolbar.setOnMenuItemClickListener(listener);
            return toolbar.getMenu();
        }
        return null;
    }

    public final void collapseSearch() {
        if (this.searchItem != null) {
            this.searchItem.collapseActionView();
        }
    }

    public int getSearchContentId() {
        return getContentFrameId();
    }

    @Override
    public boolean isDrawerLocked() {
        return this.drawerLocked;
    }

    @Override
    public void onFileSelected(FileItem fileItem) {
    }

    public int getFragmentType() {
        // Without a navigator the type defaults to 1.
        if (getModel() == null) {
            return 1;
        }
        return getModel().getCurrentFragmentId();
    }

    final FragmentNavigator getModel() {
        if (this.activity == null) {
            return null;
        }
        return this.activity.getNavigationState();
    }

    public int getContentFrameId() {
        return R.id.content_frame;
    }

    public Toolbar findToolbar(boolean isEmpty) {
        // The base version ignores isEmpty and always returns the single toolbar view.
        return (Toolbar) this.activity.findViewById(R.id.toolbar);
    }

    public final Menu getMenu() {
        Toolbar toolbar = findToolbar(true);
        return toolbar != null ? toolbar.getMenu() : null;
    }

    public void initViews() {
        // The activity layout must contain drawer_fragment, because the result is used without a
        // null check.
        this.drawerFragment = (DrawerContentFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        this.drawerFragment.setCheckedItem(this.fragmentId);
    }

    // Always reports ready; the drawer fragment is only touched, not queried.
    public final boolean isDrawerReady() {
        if (this.drawerFragment != null) {
            this.drawerFragment.getClass();
        }
        return true;
    }

    public final boolean isSearchOpen() {
        return this.searchOpen;
    }

    public boolean isSearchAvailable() {
        // Search is offered only when a navigator exists and no document pager is shown.
        return getModel() != null && getModel().getDocumentFragment() == null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME action search (3) or unspecified (0) is handled, and for key events only the
        // key-down; anything else returns false so the framework handles it. Empty text is
        // consumed but starts no search.
        if ((actionId != 3 && actionId != 0) || (event != null && event.getAction() != 0)) {
            return false;
        }
        String policy = v.getText().toString();
        if (!"".equals(policy) && getModel() != null) {
            getModel().search(policy);
            this.activity.hideSoftInputWindow(null);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    public boolean isDrawerOpen() {
        // Returns the drawer fragment's closeDrawerIfOpen result, or false before initViews.
        return this.drawerFragment != null && this.drawerFragment.closeDrawerIfOpen();
    }

    public void applyConfiguration(Configuration configuration) {
    }

    @Override
    public final void setTitleRes(int title, boolean isEmpty) {
        setTitle(this.activity.getString(title), isEmpty);
    }

    @Override
    public boolean isContentVisible() {
        // True only when a document pager is currently shown.
        return (getModel() == null || getModel().getDocumentFragment() == null) ? false : true;
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    @Override
    public final void setTitle(String title, boolean isEmpty) {
        // Keeps the current searchActive value, so changing the title alone never toggles the
        // menu's search state.
        updateTitle(title, isEmpty, this.searchActive);
    }

    public void onDrawerSlide(float scale) {
    }

    public void applyFragmentChange() {
        // Calls attachFragment with null and reports search closed. It then pops the back stack
        // and sets the activity mode to the navigator's last fragment id, and after that rebuilds
        // the menu and the home button.
        if (getModel() != null) {
            getModel().attachFragment(this.activity, null);
            onSearchStateChanged(false);
            this.activity.getSupportFragmentManager().popBackStack();
            this.activity.setMode(getModel().getLastFragmentId());
            if (this.activity != null) {
                this.activity.supportInvalidateOptionsMenu();
            }
            updateNavigationState();
        }
    }

    public void setSearchResults(ArrayList<String> title, ArrayList<String> path, ArrayList<String> extension, ArrayList<Long> size, boolean directory, int position, ArrayList<String> all) {
        if (this.activity != null) {
            // The lists are read in parallel by index, so title, extension and size must be at
            // least as long as path. The single directory flag applies to every item.
            ArrayList<FileItem> items = new ArrayList<>(path.size());
            for (int i = 0; i < path.size(); i++) {
                items.add(new FileItem((String) path.get(i), (String) title.get(i), (String) extension.get(i), ((Long) size.get(i)).longValue(), directory));
            }
            FilePagerFragment fragment = FilePagerFragment.newInstance(position, items);
            // The pager is shown as type 12 with tag i.
            this.activity.showFragment(fragment, 12, "i", true, true);
        }
    }

    public void showFolder(String folder) {
    }

    public final boolean handleHomeItem(MenuItem item) {
        // Only the home item is consumed. The drawer fragment gets it first, and if it declines,
        // the press acts as back.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        if (this.drawerFragment == null || !this.drawerFragment.onOptionsItemSelected(item)) {
            if (this.activity != null) {
                this.activity.onBackPressed();
            }
        }
        return true;
    }
}
