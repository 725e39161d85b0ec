/*
 * Drives the media picker's selection mode. It adds an Upload action, returns the chosen paths
 * when that action is tapped, and clears both the grid selection and the activity's action-mode
 * reference when the mode ends.
 */
package net.evvotec.sync.ui.mediapicker;

import android.view.MenuItem;

import androidx.appcompat.view.ActionMode.Callback;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;

import net.serverdata.sharesync.ui.R;

final class SelectionActionCallback implements Callback {
    final MediaPickerActivity activity;

    SelectionActionCallback(MediaPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuItem upload = menu.add(R.string.button_upload);
        // Show-as-action value 2 is ALWAYS, so Upload stays visible in the action bar rather than
        // in an overflow menu.
        upload.setShowAsAction(2);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        MediaPickerActivity.getAdapter(this.activity).clearSelection();
        MediaPickerActivity.clearActionMode(this.activity);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu built in onCreateActionMode never changes.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Upload is the only item added, so any item click returns the selected paths and closes
        // the picker.
        MediaPickerActivity.returnSelectedPaths(this.activity);
        return true;
    }
}
