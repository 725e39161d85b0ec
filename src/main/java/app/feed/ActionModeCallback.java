/*
 * Runs the contextual action bar that ActivityFeedFragment opens on a long press. It adds an
 * email-link item and a delete item, and shows them only while the adapter has a first selected
 * item and the device is online. Taps on those items go back to the fragment. When the mode ends,
 * it undoes the selection state the fragment set up before starting the mode. All fragment state
 * is read and changed through the fragment's static accessors.
 */
package app.feed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.u0_2;

import app.sync.model.SyncItem;
import net.serverdata.sharesync.ui.R;
import renritro.ShareItem;

final class ActionModeCallback implements ActionMode.Callback {
    final ActivityFeedFragment fragment;

    ActionModeCallback(ActivityFeedFragment activityFeedFragment) {
        this.fragment = activityFeedFragment;
    }

    /**
     * A tap on the email item turns the first selected entry into a link intent. A tap on the
     * delete item goes to the fragment's requestDelete. Any other item id is left unhandled.
     */
    @Override // android.view.ActionMode.Callback
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        ActivityFeedFragment activityFeedFragment = this.fragment;
        // Item id 0 is the delete action
        if (itemId != 0) {
            // Returning false tells the framework that this callback did not consume the item.
            if (itemId != R.id.menu_item_email_link) {
                return false;
            }
            // With no host attached, the mode stays open but the tap is still reported as handled.
            if (ActivityFeedFragment.getFeedHost(activityFeedFragment) != null) {
                SyncItem entry = ActivityFeedFragment.getSelectedEntry(activityFeedFragment);
                // The intent is built from the first selected entry's title, path and file flag.
                // Finishing the mode afterwards triggers onDestroyActionMode, which clears the
                // selection.
                ActivityFeedFragment.getFeedHost(activityFeedFragment).launchIntent(u0_2.e(activityFeedFragment.getActivity(), entry.getTitle(), entry.getPath(), entry.isFile()));
                ActivityFeedFragment.getActionMode(activityFeedFragment).finish();
            }
            return true;
        }
        // Delete only forwards onSelectionChanged(true) to the callback. This method does not
        // finish the mode, so the selection stays in place.
        ActivityFeedFragment.requestDelete(activityFeedFragment);
        return true;
    }

    @Override // android.view.ActionMode.Callback
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuItem emailItem = menu.add(0, R.id.menu_item_email_link, 0, R.string.main_menu_email_link);
        emailItem.setIcon(2131230864);
        emailItem.setShowAsAction(1);
        ActivityFeedFragment activityFeedFragment = this.fragment;
        // canShowItemActions is true only for a non-null first selected item while NetworkState
        // reports online.
        emailItem.setVisible(ActivityFeedFragment.canShowItemActions(activityFeedFragment, (ShareItem) ActivityFeedFragment.getAdapter(activityFeedFragment).getFirstSelected()));
        MenuItem deleteItem = menu.add(0, 0, 0, R.string.main_menu_delete);
        deleteItem.setIcon(2131230862);
        deleteItem.setShowAsAction(1);
        deleteItem.setVisible(ActivityFeedFragment.canShowItemActions(activityFeedFragment, (ShareItem) ActivityFeedFragment.getAdapter(activityFeedFragment).getFirstSelected()));
        // The count is fixed at 1, which matches the single item onItemLongClick selects before
        // starting the mode.
        actionMode.setTitle(activityFeedFragment.getString(R.string.count_selected, String.valueOf(1)));
        // invalidate makes the framework call onPrepareActionMode, which evaluates the same
        // visibility check again.
        actionMode.invalidate();
        return true;
    }

    /**
     * Reverses what onItemLongClick did before it started the mode.
     */
    @Override // android.view.ActionMode.Callback
    public final void onDestroyActionMode(ActionMode actionMode) {
        ActivityFeedFragment activityFeedFragment = this.fragment;
        // Clearing the mode reference lets a later long press start a new mode, because
        // onItemLongClick refuses while one is set.
        ActivityFeedFragment.clearActionMode(activityFeedFragment);
        ActivityFeedFragment.getListView(activityFeedFragment).setOnItemClickListener(activityFeedFragment);
        ActivityFeedFragment.getListView(activityFeedFragment).setOnItemLongClickListener(activityFeedFragment);
        ActivityFeedFragment.getAdapter(activityFeedFragment).clearSelection();
        ActivityFeedFragment.getAdapter(activityFeedFragment).setSelectionMode(false);
        ActivityFeedFragment.getAdapter(activityFeedFragment).notifyDataSetChanged();
    }

    /**
     * Runs on each prepare, so the item visibility follows connectivity changes made after the
     * mode was created.
     */
    @Override // android.view.ActionMode.Callback
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        MenuItem findItem = menu.findItem(R.id.menu_item_email_link);
        ActivityFeedFragment activityFeedFragment = this.fragment;
        findItem.setVisible(ActivityFeedFragment.canShowItemActions(activityFeedFragment, (ShareItem) ActivityFeedFragment.getAdapter(activityFeedFragment).getFirstSelected()));
        // findItem(0) finds the delete item, which onCreateActionMode added with id 0.
        menu.findItem(0).setVisible(ActivityFeedFragment.canShowItemActions(activityFeedFragment, (ShareItem) ActivityFeedFragment.getAdapter(activityFeedFragment).getFirstSelected()));
        return true;
    }
}
