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

/**
 * Drives the contextual action bar for the file list. Selection lives in the fragment's adapter,
 * and the offline and pending flags live on the fragment, so every callback here goes through the
 * fragment.
 */
final class FileActionModeCallback implements ActionModeCallback {
    final FileBrowserFragment fragment;

    FileActionModeCallback(final FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemCheckedStateChanged(final ActionMode mode, final int position) {
        final int flags = FileBrowserFragment.DEFAULT_FLAG;
        final Object[] args = new Object[1];

        final FileBrowserFragment instance = fragment;

        SyncItem item = FileBrowserFragment.getAdapter(instance).getItem(position);
        FileBrowserFragment.getAdapter(instance).toggleSelection(item);
        int selectedCount = FileBrowserFragment.getAdapter(instance).getSelectedCount();
        args[0] = String.valueOf(selectedCount);
        // The count goes into the title as a string, so three selected items pass "3" to
        // count_selected.
        mode.setTitle(instance.getString(R.string.count_selected, args));
        // Invalidating makes onPrepareActionMode run again, so the visible menu entries always
        // match the new selection.
        mode.invalidate();
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        final int flags = FileBrowserFragment.DEFAULT_FLAG;

        final FileBrowserFragment instance = fragment;

        ArrayList<SyncItem> selectedItems = FileBrowserFragment.getAdapter(instance).getSelectedItems();
        // With nothing selected no action runs, and returning false leaves the click unhandled.
        if (selectedItems.isEmpty()) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_delete) {
            if (FileBrowserFragment.getViewCallback(instance) != null) {
                // The flag tells the view callback whether exactly one item is selected.
                FileBrowserFragment.getViewCallback(instance).onSelectionChanged(selectedItems.size() == 1);
            }
            return true;
        }
        if (itemId == R.id.menu_item_offline_add || itemId == R.id.menu_item_offline_remove) {
            // These flags were narrowed in onPrepareActionMode. Selection mode still set means no
            // selected item is offline or pending. Upload and download both set means every item
            // is both offline and pending.
            if (FileBrowserFragment.isSelectionMode(instance)) {
                FileBrowserFragment.notifyCallbackHome(instance);
            } else if (FileBrowserFragment.isCanUpload(instance) && FileBrowserFragment.isCanDownload(instance)) {
                FileBrowserFragment.notifyPending(instance, false, selectedItems.size() == 1);
            } else if (FileBrowserFragment.isCanUpload(instance)) {
                FileBrowserFragment.notifyCallbackHome(instance);
            } else if (FileBrowserFragment.isCanDownload(instance)) {
                FileBrowserFragment.notifyPending(instance, true, selectedItems.size() == 1);
            }
            return true;
        }
        if (itemId == R.id.menu_item_email_link) {
            if (FileBrowserFragment.getStructureCallback(instance) != null) {
                // The email link entry is only shown for a single selection, so the first item is
                // the selected one.
                var singleItem = selectedItems.get(0);
                String shareUrl = u0_2.e(
                    instance.getActivity(),
                    singleItem.getPath(),
                    singleItem.getTitle(),
                    singleItem.isFile()
                );
                FileBrowserFragment.getStructureCallback(instance).sendLink(shareUrl);
            }
            // Finishing the mode triggers onDestroyActionMode, which clears the selection.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        final int flags = FileBrowserFragment.DEFAULT_FLAG;

        final FileBrowserFragment instance = fragment;

        // Without an activity there is no inflater. The mode is still created, but with an empty
        // menu.
        if (instance.getActivity() == null) {
            return true;
        }

        FileBrowserFragment.getAdapter(instance).setSelectionMode(true);

        // Clearing first keeps a repeated create from doubling the menu entries.
        menu.clear();
        MenuInflater inflater = instance.getActivity().getMenuInflater();
        inflater.inflate(R.menu.actionmode_file_menu, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode mode) {
        final int flags = FileBrowserFragment.DEFAULT_FLAG;

        final FileBrowserFragment instance = fragment;

        FileBrowserFragment.getAdapter(instance).clearSelection();
        FileBrowserFragment.getAdapter(instance).setSelectionMode(false);
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        final int flags = FileBrowserFragment.DEFAULT_FLAG;

        final FileBrowserFragment instance = fragment;

        ArrayList<SyncItem> selectedItems = FileBrowserFragment.getAdapter(instance).getSelectedItems();
        int selectedCount = selectedItems.size();

        // Delete is offered only when every selected item may be written.
        boolean allowDelete = !instance.isOfflineRoot();
        if (allowDelete) {
            for (SyncItem item : selectedItems) {
                // A single item without write permission, or no upload permission at all, hides
                // delete for the whole selection.
                boolean canDelete = FileBrowserFragment.isUploadAllowed(instance) && item.canWrite();
                allowDelete = canDelete;
                if (!canDelete) {
                    break;
                }
            }
        }

        menu.findItem(R.id.menu_item_delete).setVisible(allowDelete);

        // All three flags start true for a non-empty selection and are then narrowed per item.
        // Upload stays true only if every item is offline, download only if every item is pending,
        // and selection mode only if none is either. An empty selection sets all three false.
        FileBrowserFragment.setCanUpload(instance, selectedCount != 0);
        FileBrowserFragment.setCanDownload(instance, selectedCount != 0);
        FileBrowserFragment.setSelectionMode(instance, selectedCount != 0);

        Iterator<SyncItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            SyncItem item = iterator.next();

            OfflineState flags2 = item.getFlags();
            if (FileBrowserFragment.isCanUpload(instance)) {
                FileBrowserFragment.setCanUpload(instance, flags2.isOffline());
            }
            if (FileBrowserFragment.isCanDownload(instance)) {
                FileBrowserFragment.setCanDownload(instance, flags2.isPending());
            }
            if (FileBrowserFragment.isSelectionMode(instance)) {
                boolean bl = false;
                if (!flags2.isOffline() && !flags2.isPending()) {
                    bl = true;
                }
                FileBrowserFragment.setSelectionMode(instance, bl);
            }
        }

        boolean showOfflineAdd = false;
        boolean showOfflineRemove = false;
        // Add is shown when no item is offline or pending. Remove is shown when all items are
        // offline or all are pending. A mixed selection shows neither.
        if (FileBrowserFragment.isSelectionMode(instance)) {
            showOfflineAdd = true;
        } else if (FileBrowserFragment.isCanUpload(instance) || FileBrowserFragment.isCanDownload(instance)) {
            showOfflineRemove = true;
        }

        // Example: one selected item with full control, outside the offline root and with upload
        // allowed, shows the link entry. Two items never do.
        boolean showEmailLink = !instance.isOfflineRoot() && selectedCount == 1
            && FileBrowserFragment.isUploadAllowed(instance) && selectedItems.get(0).canFullControl();

        menu.findItem(R.id.menu_item_offline_add).setVisible(showOfflineAdd);
        menu.findItem(R.id.menu_item_offline_remove).setVisible(showOfflineRemove);
        menu.findItem(R.id.menu_item_email_link).setVisible(showEmailLink);
        return true;
    }
}
