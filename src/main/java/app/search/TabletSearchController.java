/*
 * Tablet variant of the search controller. It shows a secondary frame and a content frame with
 * separate toolbars, and adds a separate search bar and an expanded search mode. applyOrientation
 * decides, from the orientation and fragment type, which frames, fragment hints and content
 * toolbar are visible and what the sliding layout margin is, then schedules a toolbar width reset.
 * The fields it sets, together with searchExpanded from onSearchStateChanged, steer the toolbar
 * choice, drawer locking and home button. initViews must run first, since every later step uses
 * the views it binds.
 */
package app.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ActionBarUtils;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.MainActivity;

import app.feed.FolderViewFragment;
import app.feed.FragmentNavigator;
import app.results.FilePagerFragment;

import app.files.FileItem;

final class TabletSearchController extends SearchController {
    private View contentFrameContent;
    private View contentFrame;
    /**
     * True in expanded search mode. The secondary frame is then hidden, the content frame shown,
     * the margin dropped and the drawer locked.
     */
    private boolean searchExpanded;
    private EditText searchField;
    private View searchBar;
    /**
     * Left margin of the sliding layout in normal mode, taken from drawer_small_width. It becomes
     * zero in expanded search.
     */
    private int smallMargin;
    private Toolbar contentToolbar;
    /**
     * secondaryVisible and contentVisible keep applyOrientation's choice before searchExpanded
     * overrides it.
     */
    private boolean secondaryVisible;
    private View slidingLayout;
    private boolean contentVisible;
    /**
     * Last orientation passed to applyOrientation, as a Configuration value: 1 is portrait and 2
     * is landscape.
     */
    private int layoutMode = 1;
    /**
     * One close handler is shared by the dim background, the back button and isDrawerOpen.
     */
    private final View.OnClickListener clearListener = new ClearSearchClick(this);
    private Toolbar mainToolbar;

    TabletSearchController(MainActivity activity) {
        super(activity);
    }

    static EditText getSearchField(TabletSearchController tabletSearchController) {
        return tabletSearchController.searchField;
    }

    static View getSearchBar(TabletSearchController tabletSearchController) {
        return tabletSearchController.searchBar;
    }

    /**
     * Portrait shows a single frame: content for overlay pages, secondary otherwise. Any other
     * value shows both frames, except types 10, 14 and 15, which show content only. Example:
     * landscape on a folder type sets both true, so the content toolbar appears and
     * findToolbar(false) returns it.
     */
    private void applyOrientation(int layoutMode) {
        boolean primary;
        boolean secondary;
        boolean secondaryHint;
        boolean contentHint;
        int targetMargin;
        if (layoutMode == 1) {
            // A navigator must exist when this runs.
            if (!FragmentNavigator.isOverlayPage(getModel().getCurrentFragmentId())) {
                secondary = true;
                primary = false;
            } else {
                secondary = false;
                primary = true;
            }
        } else {
            int type = getModel().getCurrentFragmentId();
            if (!(type != 10 && type != 14 && type != 15)) {
                primary = true;
                secondary = false;
            } else {
                secondary = true;
                primary = true;
            }
        }
        this.secondaryVisible = secondary;
        this.contentVisible = primary;
        // Expanded search hides the secondary frame whatever was chosen, and the hint given to its
        // fragment follows the same rule.
        this.contentFrame.setVisibility((this.secondaryVisible && !this.searchExpanded) ? 0 : 8);
        int secondaryId = this.contentFrame.getId();
        if (this.secondaryVisible && !this.searchExpanded) {
            secondaryHint = true;
        } else {
            secondaryHint = false;
        }
        if (this.activity != null) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(secondaryId);
            if (fragment != null) {
                fragment.setUserVisibleHint(secondaryHint);
            }
        }
        // The content frame is forced visible while search is expanded.
        this.contentFrameContent.setVisibility((this.contentVisible || this.searchExpanded) ? 0 : 8);
        int contentId = this.contentFrameContent.getId();
        if (this.contentVisible || this.searchExpanded) {
            contentHint = true;
        } else {
            contentHint = false;
        }
        if (this.activity != null) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(contentId);
            if (fragment != null) {
                fragment.setUserVisibleHint(contentHint);
            }
        }
        // The content toolbar shows only when both frames do and search is not expanded. Otherwise
        // the main toolbar serves both, matching findToolbar.
        this.contentToolbar.setVisibility((!this.secondaryVisible || !this.contentVisible || this.searchExpanded) ? 8 : 0);
        if (!this.searchExpanded) {
            targetMargin = this.smallMargin;
        } else {
            targetMargin = 0;
        }
        if (this.slidingLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.slidingLayout.getLayoutParams();
            // The params are reassigned only when the margin changes, so an unchanged margin
            // requests no new layout.
            if (layoutParams.leftMargin != targetMargin) {
                layoutParams.leftMargin = targetMargin;
                this.slidingLayout.setLayoutParams(layoutParams);
            }
        }
        this.layoutMode = layoutMode;
        if (this.mainToolbar != null) {
            // The toolbar width is recomputed 400 ms later through ResetWidthTask, from the frame
            // sizes at that moment.
            this.mainToolbar.postDelayed(new ResetWidthTask(this), 400);
        }
    }

    @Override
    public final void updateNavigationState() {
        boolean overlay;
        int currentType = getFragmentType();
        if (currentType == 12 || currentType == 14 || currentType == 15) {
            overlay = true;
        } else {
            overlay = false;
        }
        if (overlay) {
            setHomeVisible(true, false);
        } else {
            super.updateNavigationState();
        }
    }

    @Override
    public final void setHomeVisible(boolean active, boolean isTransparent) {
        super.setHomeVisible(active, this.searchExpanded);
    }

    @Override
    public final void onFileSelected(FileItem fileItem) {
        if (getModel() != null) {
            getModel().dispatchUpdate(fileItem);
        }
    }

    @Override
    public final void onSearchStateChanged(boolean opened) {
        this.searchExpanded = opened;
        FilePagerFragment filePager;
        if (getModel() == null) {
            filePager = null;
        } else {
            filePager = getModel().getDocumentFragment();
        }
        if (filePager != null) {
            ActionBarUtils.setFullScreen(this.activity, this.searchExpanded && filePager.hasDownloadableElement());
        } else {
            ActionBarUtils.setFullScreen(this.activity, false);
        }
        if (this.drawerFragment != null) {
            this.drawerFragment.setDrawerEnabled(this.searchExpanded);
        }
        if (this.activity != null) {
            this.activity.supportInvalidateOptionsMenu();
        }
        applyOrientation(this.activity.getResources().getConfiguration().orientation);
    }

    @Override
    public final void setSearchHint(String name) {
        if (this.searchField != null) {
            this.searchField.setHint(name);
        }
    }

    @Override
    public final void onSearchClosed() {
        onSearchStateChanged(!this.searchExpanded);
    }

    @Override
    public final Toolbar getToolbar() {
        return findToolbar(true);
    }

    @Override
    public final int getSearchContentId() {
        return R.id.content_frame_content;
    }

    @Override
    public final boolean isDrawerLocked() {
        return super.isDrawerLocked() || this.searchExpanded;
    }

    @Override
    public final int getFragmentType() {
        if (this.layoutMode == 1 || this.activity == null) {
            return super.getFragmentType();
        }
        if (getModel() == null) {
            return 1;
        }
        if (getModel().getCurrentFragmentId() == 12) {
            return getModel().getLastFragmentId();
        }
        return getModel().getCurrentFragmentId();
    }

    @Override
    public final int getContentFrameId() {
        return R.id.content_frame;
    }

    @Override
    public final Toolbar findToolbar(boolean primary) {
        if (primary || !this.contentVisible || !this.secondaryVisible || this.searchExpanded) {
            return this.mainToolbar;
        }
        return this.contentToolbar;
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.smallMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.drawer_small_width);
        this.mainToolbar = (Toolbar) this.activity.findViewById(R.id.toolbar);
        this.contentToolbar = (Toolbar) this.activity.findViewById(R.id.toolbar_content);
        this.searchBar = this.activity.findViewById(R.id.toolbar_search);
        this.slidingLayout = this.activity.findViewById(R.id.sliding_content_layout);
        this.contentFrame = this.activity.findViewById(R.id.content_frame);
        this.contentFrameContent = this.activity.findViewById(R.id.content_frame_content);
        applyOrientation(this.activity.getResources().getConfiguration().orientation);
        this.activity.findViewById(R.id.search_dim_bg).setOnClickListener(this.clearListener);
        this.activity.findViewById(R.id.menu_item_back).setOnClickListener(this.clearListener);
        this.activity.findViewById(R.id.menu_item_clear).setOnClickListener(new ClearTextClick(this));
        this.searchField = (EditText) this.activity.findViewById(R.id.search_edit_text);
        this.searchField.setOnEditorActionListener(this);
    }

    @Override
    public final boolean isSearchAvailable() {
        return this.secondaryVisible;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean result = super.onEditorAction(textView, actionId, keyEvent);
        this.searchOpen = false;
        this.searchBar.setVisibility(8);
        return result;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_item_search) {
            return false;
        }
        this.searchField.setText("");
        this.searchOpen = true;
        this.searchBar.setVisibility(0);
        this.searchField.post(new ShowSearchKeyboardTask(this));
        return true;
    }

    @Override
    public final boolean isDrawerOpen() {
        if (this.searchOpen) {
            this.clearListener.onClick(this.searchBar);
            return true;
        } else if (!this.searchExpanded) {
            return false;
        } else {
            onSearchStateChanged(false);
            return true;
        }
    }

    @Override
    public final void applyConfiguration(Configuration configuration) {
        applyOrientation(configuration.orientation);
        if (this.activity != null) {
            this.activity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final boolean isContentVisible() {
        return this.contentVisible;
    }

    @Override
    public final void onPageShown() {
        applyOrientation(this.activity.getResources().getConfiguration().orientation);
        onSearchStateChanged(false);
    }

    @Override
    public final void onPageHidden() {
        applyOrientation(this.activity.getResources().getConfiguration().orientation);
        onSearchStateChanged(false);
    }

    @Override
    public final void onDrawerSlide(float forwardProgress) {
        ViewGroup.LayoutParams params;
        int width;
        if (this.mainToolbar != null) {
            params = this.mainToolbar.getLayoutParams();
            if (this.contentFrame == null || this.layoutMode != 2 || this.searchExpanded) {
                width = -1;
            } else {
                boolean overlay;
                int type = getFragmentType();
                if (type == 14 || type == 15) {
                    overlay = true;
                } else {
                    overlay = false;
                }
                if (!overlay) {
                    width = ((View) this.contentFrame.getParent()).getLeft() + this.contentFrame.getWidth();
                } else {
                    width = -1;
                }
            }
            params.width = width;
            this.mainToolbar.setLayoutParams(params);
        }
    }

    @Override
    public final void applyFragmentChange() {
        if (getModel() != null) {
            this.activity.showFragmentById(getModel().getLastFragmentId());
        }
    }

    @Override
    public final void setSearchResults(ArrayList<String> title, ArrayList<String> path, ArrayList<String> extension, ArrayList<Long> size, boolean isTransparent, int position, ArrayList<String> all) {
        if (this.activity != null) {
            ArrayList<FileItem> items = new ArrayList<>(path.size());
            for (int i = 0; i < path.size(); i++) {
                items.add(new FileItem((String) path.get(i), (String) title.get(i), (String) extension.get(i), ((Long) size.get(i)).longValue(), isTransparent));
            }
            FilePagerFragment fragment = null;
            if (getModel() != null) {
                fragment = getModel().getDocumentFragment();
            }
            // A pager that already holds every item just moves to the position. Otherwise a new
            // pager is shown as type 12 with tag i.
            if (fragment != null && fragment.containsAllElements(items)) {
                fragment.setCurrentPage(position);
                return;
            }
            this.activity.showFragment(FilePagerFragment.newInstance(position, items), 12, "i", false, false);
        }
    }

    @Override
    public final void showFolder(String path) {
        MainActivity mainActivity = this.activity;
        Bundle tempArgs = new Bundle();
        tempArgs.putString("folder_link_path", path);
        Fragment frag = new FolderViewFragment();
        frag.setArguments(tempArgs);
        mainActivity.showFragment(frag, 13, "v", false, false);
    }
}
