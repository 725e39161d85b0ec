/*
 * Runs the contextual action mode for multi-selection in a StructureViewFragment list. Each
 * checked-state change toggles the item in the fragment's adapter, retitles the mode with the new
 * count and invalidates it so the menu is refreshed. onPrepareActionMode derives three fragment
 * flags from the selection: isCanUpload, isCanDownload and isSelectionMode. onActionItemClicked
 * later reads these flags to decide what the offline menu items do. Creating the mode puts the
 * adapter into selection mode, and destroying it clears the selection and leaves that mode.
 */
package app.feed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.lifecycle.u0_2;

import java.util.ArrayList;
import java.util.Iterator;

import app.selection.ActionModeCallback;
import app.sync.model.SyncItem;
import net.serverdata.sharesync.ui.R;
import storage.model.OfflineState;

final class FileActionModeCallback implements ActionModeCallback {
    final StructureViewFragment fragment;

    FileActionModeCallback(final StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemCheckedStateChanged(final ActionMode mode, final int position) {
        final int flags = StructureViewFragment.DEFAULT_FLAG;
        final Object[] args = new Object[1];

        final StructureViewFragment instance = fragment;

        // The item is looked up first so the same object is passed to toggleSelection. The count
        // read afterwards already includes this change, so checking a third item gives a title
        // formatted with "3".
        SyncItem item = StructureViewFragment.getAdapter(instance).getItem(position);
        StructureViewFragment.getAdapter(instance).toggleSelection(item);
        int selectedCount = StructureViewFragment.getAdapter(instance).getSelectedCount();
        args[0] = String.valueOf(selectedCount);
        mode.setTitle(instance.getString(R.string.count_selected, args));
        // Invalidating makes the mode refresh its menu, so item visibility follows the new
        // selection.
        mode.invalidate();
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        final int flags = StructureViewFragment.DEFAULT_FLAG;

        final StructureViewFragment instance = fragment;

        ArrayList<SyncItem> selectedItems = StructureViewFragment.getAdapter(instance).getSelectedItems();
        // With nothing selected, no action runs and false reports the click as unhandled.
        if (selectedItems.isEmpty()) {
            return false;
        }

        int itemId = item.getItemId();
        // Delete removes nothing here. It only tells the view callback, if one is set, whether
        // exactly one item is selected, and the mode stays open.
        if (itemId == R.id.menu_item_delete) {
            if (StructureViewFragment.getViewCallback(instance) != null) {
                StructureViewFragment.getViewCallback(instance).onSelectionChanged(selectedItems.size() == 1);
            }
            return true;
        }
        if (itemId == R.id.menu_item_offline_add || itemId == R.id.menu_item_offline_remove) {
            // This branch relies on the flags from onPrepareActionMode. isSelectionMode (no item
            // offline or pending) goes home. isCanUpload (all offline) together with isCanDownload
            // (all pending) calls notifyPending with false. isCanUpload alone goes home, and
            // isCanDownload alone calls notifyPending with true.
            if (StructureViewFragment.isSelectionMode(instance)) {
                StructureViewFragment.notifyCallbackHome(instance);
            } else if (StructureViewFragment.isCanUpload(instance) && StructureViewFragment.isCanDownload(instance)) {
                StructureViewFragment.notifyPending(instance, false, selectedItems.size() == 1);
            } else if (StructureViewFragment.isCanUpload(instance)) {
                StructureViewFragment.notifyCallbackHome(instance);
            } else if (StructureViewFragment.isCanDownload(instance)) {
                StructureViewFragment.notifyPending(instance, true, selectedItems.size() == 1);
            }
            return true;
        }
        if (itemId == R.id.menu_item_email_link) {
            if (StructureViewFragment.getStructureCallback(instance) != null) {
                // Only the first selected item is shared; onPrepareActionMode shows this action
                // only when exactly one item is selected.
                var singleItem = selectedItems.get(0);
                var shareUrl = u0_2.e(
                    instance.getActivity(),
                    singleItem.getPath(),
                    singleItem.getTitle(),
                    singleItem.isFile()
                );
                StructureViewFragment.getStructureCallback(instance).launchIntent(shareUrl);
            }
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        final int flags = StructureViewFragment.DEFAULT_FLAG;

        final StructureViewFragment instance = fragment;

        // Without an activity no menu is inflated and the adapter stays out of selection mode, yet
        // true still lets the mode start.
        if (instance.getActivity() == null) {
            return true;
        }

        StructureViewFragment.getAdapter(instance).setSelectionMode(true);

        // Clearing first keeps a repeated create from adding the menu items twice.
        menu.clear();
        MenuInflater inflater = instance.getActivity().getMenuInflater();
        inflater.inflate(R.menu.actionmode_file_menu, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode mode) {
        final int flags = StructureViewFragment.DEFAULT_FLAG;

        final StructureViewFragment instance = fragment;

        // The selection is cleared before leaving selection mode, so the adapter returns to normal
        // mode with no items still marked.
        StructureViewFragment.getAdapter(instance).clearSelection();
        StructureViewFragment.getAdapter(instance).setSelectionMode(false);
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        final int flags = StructureViewFragment.DEFAULT_FLAG;

        final StructureViewFragment instance = fragment;

        ArrayList<SyncItem> selectedItems = StructureViewFragment.getAdapter(instance).getSelectedItems();
        int selectedCount = selectedItems.size();

        // Delete is offered only when every selected item may be written.
        boolean allowDelete = !instance.isOfflineRoot();
        // With an empty selection the loop does not run, so delete stays visible everywhere except
        // the offline root.
        if (allowDelete) {
            for (SyncItem item : selectedItems) {
                boolean canDelete = StructureViewFragment.isUploadAllowed(instance) && item.canWrite();
                allowDelete = canDelete;
                if (!canDelete) {
                    break;
                }
            }
        }

        menu.findItem(R.id.menu_item_delete).setVisible(allowDelete);

        // All three flags start true when something is selected, and only the loop below can turn
        // them off. Example: with one offline item then one pending item, isCanUpload survives the
        // first but drops at the second. isCanDownload and isSelectionMode both drop at the first,
        // so neither offline menu item is shown.
        StructureViewFragment.setCanUpload(instance, selectedCount != 0);
        StructureViewFragment.setCanDownload(instance, selectedCount != 0);
        StructureViewFragment.setSelectionMode(instance, selectedCount != 0);

        Iterator<SyncItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            SyncItem item = iterator.next();

            OfflineState flags2 = item.getFlags();
            if (StructureViewFragment.isCanUpload(instance)) {
                StructureViewFragment.setCanUpload(instance, flags2.isOffline());
            }
            if (StructureViewFragment.isCanDownload(instance)) {
                StructureViewFragment.setCanDownload(instance, flags2.isPending());
            }
            if (StructureViewFragment.isSelectionMode(instance)) {
                boolean bl = false;
                if (!flags2.isOffline() && !flags2.isPending()) {
                    bl = true;
                }
                StructureViewFragment.setSelectionMode(instance, bl);
            }
        }

        // isSelectionMode takes precedence over the other flags, so add and remove are never both
        // visible.
        boolean showOfflineAdd = false;
        boolean showOfflineRemove = false;
        if (StructureViewFragment.isSelectionMode(instance)) {
            showOfflineAdd = true;
        } else if (StructureViewFragment.isCanUpload(instance) || StructureViewFragment.isCanDownload(instance)) {
            showOfflineRemove = true;
        }

        // The email link needs exactly one selected item, outside the offline root, with upload
        // allowed and full control over that item.
        boolean showEmailLink = !instance.isOfflineRoot() && selectedCount == 1
            && StructureViewFragment.isUploadAllowed(instance) && selectedItems.get(0).canFullControl();

        menu.findItem(R.id.menu_item_offline_add).setVisible(showOfflineAdd);
        menu.findItem(R.id.menu_item_offline_remove).setVisible(showOfflineRemove);
        menu.findItem(R.id.menu_item_email_link).setVisible(showEmailLink);
        return true;
    }
}
