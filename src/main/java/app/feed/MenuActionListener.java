/*
 * Holds the browser fragment it was created for and passes the chosen action to
 * StructureViewFragment's static notify methods with that fragment.
 */
package app.feed;

import listeners.ItemSelectListener;
import net.serverdata.sharesync.ui.R;

// Reacts to the add-folder and upload actions picked from a menu.
final class MenuActionListener implements ItemSelectListener {
    final StructureViewFragment owner;

    MenuActionListener(StructureViewFragment fileBrowserFragment) {
        owner = fileBrowserFragment;
    }

    @Override
    public final void onItemSelected(long id) {
        // The id is narrowed to int to match resource ids, and ids other than these two are
        // ignored.
        int actionId = (int) id;
        if (actionId == R.id.menu_item_add_folder) {
            StructureViewFragment.notifyStructureChanged(owner);
        } else if (actionId == R.id.menu_item_upload) {
            StructureViewFragment.notifyStructureRefresh(owner);
        }
    }
}
