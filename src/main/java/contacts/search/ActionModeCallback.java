/*
 * Drives the contextual action bar of the contacts selector. On the done item it passes the
 * selected contacts from both pages to the selection callback, finishes the mode and triggers a
 * back press. When the mode is destroyed it clears the owner's reference and every page's
 * selection.
 */
package contacts.search;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;

import net.serverdata.sharesync.ui.R;

final class ActionModeCallback implements ActionMode.Callback {

	final ContactsSelectorPagerFragment owner;

	ActionModeCallback(ContactsSelectorPagerFragment owner) {this.owner = owner;}

	@Override
	public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.button_done) {
			ContactsSelectorPagerFragment owner = this.owner;

			if (owner.selectionCallback != null && owner.pagerAdapter != null) {
				owner.selectionCallback.onContactsSelected(owner.pagerAdapter.getSelectedContacts());
				// Finishing the mode and going back only happen with a non-null mode; the
				// selection has already been delivered either way.
				if (actionMode != null) {
					actionMode.finish();
					ComponentActivity activity = owner.getActivity();
					if (activity != null) {
						activity.onBackPressed();
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode actionMode) {
		ContactsSelectorPagerFragment owner = this.owner;
		// Clearing the reference lets updateActionMode start a fresh mode on the next selection.
		owner.actionMode = null;
		if (owner.pagerAdapter != null) {
			owner.pagerAdapter.clearSelections();
		}
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returning false tells the framework that the menu was not changed.
		return false;
	}
}
