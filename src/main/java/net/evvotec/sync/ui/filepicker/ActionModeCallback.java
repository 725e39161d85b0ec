/*
 * Contextual action bar callback for the file picker: it shows one Upload action that returns the
 * selected paths, and when the mode ends it clears the picker's selection and the activity's
 * stored mode.
 */
package net.evvotec.sync.ui.filepicker;

import android.view.MenuItem;

import android.view.Menu;

import net.serverdata.sharesync.ui.R;

final class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
    final FilePickerActivity activity;

    ActionModeCallback(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        FilePickerActivity.getPickerFragment(activity).clearSelection();
        // Clearing the stored mode lets the next selection start a fresh mode instead of retitling
        // a finished one.
        FilePickerActivity.clearActionMode(activity);
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        menu.add(R.string.button_upload).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem menuItem) {
        FilePickerActivity.returnSelectedPaths(activity);
        // Ending the mode leads to onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }
}
