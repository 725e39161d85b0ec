package net.evvotec.sync.ui.filepicker;

import android.view.MenuItem;

import androidx.appcompat.view.menu.q_2;

import net.serverdata.sharesync.ui.R;

/**
 * Shows one Upload action. Choosing it returns the selected paths. Ending the mode clears the
 * selection.
 */
final class ActionModeCallback implements androidx.appcompat.view.a_2 {
    final FilePickerActivity activity;

    ActionModeCallback(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(androidx.appcompat.view.b_2 mode) {
        // Runs when the mode ends for any reason, so a later selection starts empty and a new mode
        // can begin.
        FilePickerActivity.getPickerFragment(activity).clearSelection();
        FilePickerActivity.clearActionMode(activity);
    }

    @Override
    public boolean b(androidx.appcompat.view.b_2 mode, q_2 menu) {
        menu.add(R.string.button_upload).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean c(androidx.appcompat.view.b_2 mode, MenuItem menuItem) {
        FilePickerActivity.returnSelectedPaths(activity);
        // The activity is already finishing. Ending the mode runs the clean-up above.
        mode.c();
        return true;
    }

    @Override
    public boolean d(androidx.appcompat.view.b_2 mode, q_2 menu) {
        // The menu is unchanged after creation, so no update is reported.
        return false;
    }
}
