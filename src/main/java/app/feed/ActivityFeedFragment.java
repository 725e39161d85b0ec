/*
 * Shows the activity feed. SyncCache's listener items come first, sorted, followed by the other
 * share items passed in. Search filters the list by file name or description, a long press selects
 * one item through ActionModeCallback, and the toolbar offers accept-all and ignore-all. onAttach
 * stores the host activity as both FeedHost and FeedCallback and onDetach clears them, so every
 * callback path checks for null. entries holds the full list and searchEntries the filtered one.
 * searchMode decides which list the adapter shows and which list getAcceptableItems reads. The
 * static accessors let the helper listener classes reach private state.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.NetworkState;
import androidx.emoji2.text.b0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import activities.ActionModeHost;
import sync.cache.SyncCache;
import app.files.FileItem;
import app.ui.lists.FeedListAdapter;
import app.ui.lists.FeedOptionsListener;
import app.ui.lists.InvitationListener;
import app.ui.lists.SelectionArrayAdapter;
import app.sync.model.SyncItem;
import net.serverdata.sharesync.ui.R;
import renritro.IncomingShareItem;
import renritro.ShareItem;
import paths.PathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityFeedFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Toolbar.OnMenuItemClickListener {
    private FeedListAdapter adapter;
    private MenuItem menuAccept;
    private MenuItem menuIgnore;
    private FeedCallback callback;
    /**
     * Set from whether the shown list starts with a type code 8 item after a search or exit, or
     * whether SyncCache had listener items in populateItems. The accept and ignore menu is
     * inflated only while it is true.
     */
    private boolean hasItems;
    /**
     * Number of SyncCache listener items at the last populateItems. The accept and ignore menu
     * needs more than one.
     */
    private int totalCount;
    private ActionMode actionMode;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    private ListView listView;
    private FeedHost host;
    /**
     * Set through setBusy. While it is true, the accept and ignore items are hidden.
     */
    private boolean undoEnabled;
    private String searchString;
    private boolean searchMode;
    /**
     * The full feed: sorted listener items first, then the list passed to populateItems.
     */
    private final ArrayList entries = new ArrayList();
    /**
     * Reused buffer for filterItems results; each search clears it before refilling.
     */
    private final ArrayList searchEntries = new ArrayList();
    private final ActionMode.Callback modeCallback = new ActionModeCallback(this);
    private final InvitationListener eventListener = new FeedItemListener(this);
    private final FeedOptionsListener optionsListener = new FeedChangeListener(this);

    /**
     * Does nothing unless the activity implements ActionModeHost and the fragment is user-visible.
     * In search mode the search string becomes the title, and the third argument is true only in
     * that case.
     */
    private void updateActionBarTitle() {
        Context activity = getActivity();
        if (activity instanceof ActionModeHost) {
            if (getUserVisibleHint()) {
                if (this.searchMode) {
                    ((ActionModeHost) activity).updateTitle(this.searchString, true, true);
                    return;
                }
                ((ActionModeHost) activity).updateTitle(activity.getString(R.string.feed_actionbar_title), true, false);
            }
        }
    }

    private void updateMenuItems() {
        MenuItem acceptItem = this.menuAccept;
        if (acceptItem != null) {
            // Accept and ignore stay hidden while the fragment is busy or searching, and visible
            // otherwise.
            acceptItem.setVisible((this.undoEnabled || this.searchMode) ? false : true);
        }
        MenuItem ignoreItem = this.menuIgnore;
        if (ignoreItem != null) {
            ignoreItem.setVisible((this.undoEnabled || this.searchMode) ? false : true);
        }
    }

    /**
     * The adapter's filter text follows the mode. Menu visibility is refreshed because it depends
     * on searchMode.
     */
    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        if (searchMode) {
            this.adapter.setFilterText(this.searchString);
        } else {
            this.adapter.setFilterText("");
        }
        updateMenuItems();
    }

    /**
     * When show is false the view is hidden. Otherwise the icon depends on searchMode, and the
     * text checks loading first, then search mode, then falls back to the empty-feed label.
     */
    private void updateEmptyView(boolean show, boolean loading) {
        if (!show) {
            this.emptyView.setVisibility(8);
            return;
        }
        this.emptyView.setVisibility(0);
        if (this.searchMode) {
            this.emptyImage.setImageResource(2131230967);
        } else {
            this.emptyImage.setImageResource(2131230871);
        }
        if (loading) {
            this.emptyText.setText(R.string.loading_activity_feed_label);
        } else if (this.searchMode) {
            this.emptyText.setText(R.string.empty_search_results_label);
        } else {
            this.emptyText.setText(R.string.empty_activity_label);
        }
    }

    static ActionMode getActionMode(ActivityFeedFragment fragment) {
        return fragment.actionMode;
    }

    static FeedListAdapter getAdapter(ActivityFeedFragment fragment) {
        return fragment.adapter;
    }

    static FeedCallback getCallback(ActivityFeedFragment fragment) {
        return fragment.callback;
    }

    static FeedHost getFeedHost(ActivityFeedFragment fragment) {
        return fragment.host;
    }

    static ListView getListView(ActivityFeedFragment fragment) {
        return fragment.listView;
    }

    static void clearActionMode(ActivityFeedFragment fragment) {
        fragment.actionMode = null;
    }

    static void notifyInvitationAccepted(ActivityFeedFragment fragment, String name) {
        FeedCallback feedCallback = fragment.callback;
        if (feedCallback != null) {
            feedCallback.onInvitationAccepted(name);
        }
    }

    /**
     * Needs a selection, so it is called only from the action mode, which exists after
     * onItemLongClick has selected an item.
     */
    static SyncItem getSelectedEntry(ActivityFeedFragment fragment) {
        return ((ShareItem) fragment.adapter.getFirstSelected()).toEntry();
    }

    static void notifyInvitationDeclined(ActivityFeedFragment fragment, String name) {
        FeedCallback feedCallback = fragment.callback;
        if (feedCallback != null) {
            feedCallback.onInvitationDeclined(name);
        }
    }

    /**
     * True only for a non-null item while NetworkState reports online.
     */
    static boolean canShowItemActions(ActivityFeedFragment fragment, ShareItem shareItem) {
        return shareItem != null && NetworkState.isOnline();
    }

    /**
     * Deleting is left entirely to the callback through onSelectionChanged(true). Nothing is
     * removed from the lists here.
     */
    static void requestDelete(ActivityFeedFragment fragment) {
        FeedCallback feedCallback = fragment.callback;
        if (feedCallback != null) {
            feedCallback.onSelectionChanged(true);
        }
    }

    /**
     * Returns false when not searching, so onBackPressed can fall through. Otherwise it gives the
     * full entries back to the adapter and recomputes hasItems from its first item.
     */
    public final boolean exitSearch() {
        if (!this.searchMode) {
            return false;
        }
        setSearchMode(false);
        updateActionBarTitle();
        ArrayList entries = this.entries;
        this.hasItems = !entries.isEmpty() && ((ShareItem) entries.get(0)).getTypeCode() == 8;
        this.adapter.setItems(entries);
        this.adapter.notifyDataSetChanged();
        // The empty view shows when the adapter holds no more rows than SyncCache has listener
        // items. For example, 3 listeners and 3 rows shows it, while 3 listeners and 4 rows hides
        // it.
        updateEmptyView(this.adapter.getCount() <= SyncCache.getInstance().getListeners().size(), false);
        return true;
    }

    public final boolean isSearching() {
        return this.searchMode;
    }

    public final void finishActionMode() {
        FeedListAdapter feedListAdapter = this.adapter;
        if (feedListAdapter != null && feedListAdapter.isSelectionMode()) {
            this.actionMode.finish();
        }
    }

    /**
     * Keeps the order of entries. Each item is kept if PathUtils.contains matches the query in its
     * file name or in its description.
     */
    public final void filterItems(String str) {
        this.searchString = str;
        setSearchMode(true);
        ArrayList searchEntries = this.searchEntries;
        searchEntries.clear();
        Iterator it = this.entries.iterator();
        while (it.hasNext()) {
            ShareItem shareItem = (ShareItem) it.next();
            if (PathUtils.contains(shareItem.getFileName(), str) || PathUtils.contains(shareItem.getDescription(), str)) {
                searchEntries.add(shareItem);
            }
        }
        // Recomputed from the first hit, so the accept and ignore menu reflects the filtered list.
        this.hasItems = !searchEntries.isEmpty() && ((ShareItem) searchEntries.get(0)).getTypeCode() == 8;
        FeedCallback feedCallback = this.callback;
        if (feedCallback != null) {
            feedCallback.onRefresh();
        }
        updateActionBarTitle();
        this.adapter.setItems(searchEntries);
        this.adapter.notifyDataSetChanged();
        // Unlike the other paths, empty here means zero matches rather than a comparison with the
        // listener count.
        updateEmptyView(this.adapter.getCount() == 0, false);
    }

    public final void updateItem(FileItem fileEntry) {
        SelectionArrayAdapter selectionAdapter = this.adapter;
        if (selectionAdapter != null) {
            selectionAdapter.setSelectedItem(fileEntry);
        }
    }

    /**
     * Returns at most one entry, the first selected. It also finishes any open action mode, which
     * clears the selection through onDestroyActionMode.
     */
    public final ArrayList getSelectedItems() {
        ArrayList arrayList = new ArrayList();
        if (this.adapter.getSelectedCount() > 0) {
            arrayList.add(((ShareItem) this.adapter.getFirstSelected()).toEntry());
        }
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.finish();
        }
        return arrayList;
    }

    public final void setBusy(boolean busy) {
        this.undoEnabled = busy;
        updateMenuItems();
    }

    public final void refreshEmptyState() {
        updateEmptyView(this.adapter.getCount() <= SyncCache.getInstance().getListeners().size(), false);
    }

    // Collects the names of the leading items of type 8
    private ArrayList getAcceptableItems() {
        ArrayList arrayList = new ArrayList();
        // Reads the list being shown and stops at the first item whose type code is not 8. For
        // example, type codes [8, 8, 3, 8] yield only the first two names.
        Iterator it = (this.searchMode ? this.searchEntries : this.entries).iterator();
        while (it.hasNext()) {
            ShareItem shareItem = (ShareItem) it.next();
            if (shareItem.getTypeCode() == 8) {
                arrayList.add(shareItem.getName());
            } else {
                return arrayList;
            }
        }
        return arrayList;
    }

    /**
     * Back is consumed first to close a selection, then to leave search. A false return leaves
     * back to the activity.
     */
    public final boolean onBackPressed() {
        FeedListAdapter feedListAdapter = this.adapter;
        if (feedListAdapter != null && feedListAdapter.isSelectionMode()) {
            this.actionMode.finish();
            return true;
        } else if (!exitSearch()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds entries from scratch. The adapter is created on the first call only, and search
     * mode is always left.
     */
    public final void populateItems(List list) {
        if (this.adapter == null) {
            this.adapter = new FeedListAdapter(getActivity(), this.entries, this.eventListener, this.optionsListener);
        }
        this.entries.clear();
        setSearchMode(false);
        updateActionBarTitle();
        ArrayList listeners = SyncCache.getInstance().getListeners();
        this.totalCount = listeners.size();
        boolean notEmpty = !listeners.isEmpty();
        this.hasItems = notEmpty;
        if (notEmpty) {
            // Sorts SyncCache's list in place, then copies it to the front of entries.
            Collections.sort(listeners);
            this.entries.addAll(listeners);
            // For each listener item with a non-empty name, removes from the caller's list every
            // item whose name PathUtils.pathsEqual matches. An item then appears only in the
            // listener section, and the passed list is changed.
            Iterator listenerIterator = listeners.iterator();
            while (listenerIterator.hasNext()) {
                ShareItem incomingShareItem = (IncomingShareItem) listenerIterator.next();
                if (!TextUtils.isEmpty(incomingShareItem.getName())) {
                    String name = incomingShareItem.getName();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        if (PathUtils.pathsEqual(((ShareItem) it.next()).getName(), name)) {
                            it.remove();
                        }
                    }
                }
            }
        }
        this.entries.addAll(list);
        this.adapter.setItems(this.entries);
        this.adapter.notifyDataSetChanged();
        // Uses the same threshold as exitSearch, against the listener count just read.
        updateEmptyView(this.adapter.getCount() <= listeners.size(), false);
    }

    /**
     * In search mode it only reattaches the existing adapter. Otherwise it rebuilds from a copy of
     * entries; the copy is needed because populateItems clears entries before reading its
     * argument. It then reports loading to the callback.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        if (this.searchMode) {
            this.listView.setAdapter(this.adapter);
            return;
        }
        populateItems(new ArrayList(this.entries));
        this.listView.setAdapter(this.adapter);
        FeedCallback feedCallback = this.callback;
        if (feedCallback != null) {
            feedCallback.onLoaded(true);
        }
        // Runs after populateItems, so the loading label replaces the non-loading state
        // populateItems just set.
        updateEmptyView(this.adapter.getCount() <= SyncCache.getInstance().getListeners().size(), true);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed. A context that lacks either interface fails attach with
            // ClassCastException.
            this.host = (FeedHost) context;
            this.callback = (FeedCallback) context;
        } catch (ClassCastException unused) {
            throw new ClassCastException(context.toString() + " must implement ActivityFeedFragment.ICallback interface");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_activity_feed, viewGroup, false);
        ListView feedList = (ListView) inflate.findViewById(R.id.activity_feed);
        this.listView = feedList;
        // These are the listeners that onItemLongClick removes and onDestroyActionMode restores.
        feedList.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.emptyView = inflate.findViewById(R.id.empty_activity_layout);
        this.emptyImage = (ImageView) inflate.findViewById(R.id.empty_activity_image);
        this.emptyText = (TextView) inflate.findViewById(R.id.empty_activity_text_label);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.feed_actionbar_title);
        }
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDetach() {
        this.host = null;
        this.callback = null;
        super.onDetach();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ShareItem shareItem = (ShareItem) this.adapter.getItem(position);
        // Tapping a type code 8 item does nothing. Local items open by name and path. Remote items
        // are added to SyncCache if absent and submitted as one-element lists.
        if (shareItem.getTypeCode() != 8) {
            if (!shareItem.isRemote()) {
                String name = shareItem.getName();
                String path = shareItem.getPath();
                FeedCallback feedCallback = this.callback;
                if (feedCallback != null) {
                    feedCallback.onOpenItem(name, path);
                }
            } else if (this.callback != null) {
                SyncCache.getInstance().addItemIfAbsent(shareItem);
                Long size = shareItem.getSize();
                // A missing size is sent as 0 so the sizes list never holds null.
                if (size == null) {
                    size = 0L;
                }
                ArrayList names = new ArrayList();
                names.add(shareItem.getName());
                ArrayList fileNames = new ArrayList();
                fileNames.add(shareItem.getFileName());
                ArrayList paths = new ArrayList();
                paths.add(shareItem.getPath());
                ArrayList sizes = new ArrayList();
                sizes.add(size);
                ArrayList extras = new ArrayList();
                this.callback.onSubmitItems(names, fileNames, paths, sizes, false, 0, extras);
            }
        }
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only one action mode can exist at a time; a long press during one returns false.
        if (this.actionMode != null) {
            return false;
        }
        Activity activity = getActivity();
        if (activity != null) {
            ShareItem shareItem = (ShareItem) this.adapter.getItem(position);
            // Type code 8 items can't be selected and get the "Cannot select this item" call
            // instead.
            if (shareItem.getTypeCode() != 8) {
                // Clicks are switched off while selecting so that taps don't open items.
                this.listView.setOnItemClickListener(null);
                this.listView.setOnItemLongClickListener(null);
                this.adapter.selectItem(shareItem);
                this.adapter.setSelectionMode(true);
                this.actionMode = activity.startActionMode(this.modeCallback);
                return true;
            }
            b0_2.m(0, activity, "Cannot select this item");
        }
        return false;
    }

    /**
     * Accept-all and ignore-all both send the names from getAcceptableItems. Other ids go to the
     * activity when it handles toolbar clicks, and false is returned otherwise.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_item_accept_all) {
            FeedCallback feedCallback = this.callback;
            if (feedCallback != null) {
                feedCallback.acceptItems(getAcceptableItems());
            }
            return true;
        } else if (itemId != R.id.menu_item_ignore_all) {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof Toolbar.OnMenuItemClickListener) || !((Toolbar.OnMenuItemClickListener) activity).onMenuItemClick(menuItem)) {
                return false;
            }
            return true;
        } else {
            FeedCallback ignoreCallback = this.callback;
            if (ignoreCallback != null) {
                ignoreCallback.ignoreItems(getAcceptableItems());
            }
            return true;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        // Ends any selection on pause. This relies on actionMode being set whenever the adapter is
        // in selection mode.
        if (this.adapter.isSelectionMode()) {
            this.actionMode.finish();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The cast requires any non-null activity to implement ActionModeHost.
        ActionModeHost activity = (ActionModeHost) getActivity();
        if (activity != null && getUserVisibleHint()) {
            updateActionBarTitle();
            FeedHost feedHost = this.host;
            // The menu is inflated only when the host reports ready, hasItems is true and there
            // are at least two listener items. Until then menuAccept and menuIgnore stay unset,
            // and updateMenuItems skips them.
            if (feedHost != null && feedHost.isFeedReady() && this.hasItems && this.totalCount > 1) {
                Menu toolbarMenu = activity.inflateActivityFeedMenu(this);
                this.menuAccept = toolbarMenu.findItem(R.id.menu_item_accept_all);
                this.menuIgnore = toolbarMenu.findItem(R.id.menu_item_ignore_all);
                updateMenuItems();
            }
        }
    }
}
