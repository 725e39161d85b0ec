package net.evvotec.sync.ui.mediapicker;

import android.view.MenuItem;

import androidx.appcompat.view.a_2;
import androidx.appcompat.view.b_2;
import androidx.appcompat.view.menu.q_2;

import net.serverdata.sharesync.ui.R;

final class SelectionActionCallback implements a_2 {
    final MediaPickerActivity activity;

    SelectionActionCallback(MediaPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds one Upload action, always shown (flag 2).
     */
    @Override
    public boolean b(b_2 mode, q_2 menu) {
        MenuItem upload = menu.add(R.string.button_upload);
        upload.setShowAsAction(2);
        return true;
    }

    /**
     * When the mode is destroyed the selection is cleared and the activity's reference dropped, so
     * finishActionMode then returns false.
     */
    @Override
    public void a(b_2 mode) {
        MediaPickerActivity.getAdapter(this.activity).clearSelection();
        MediaPickerActivity.clearActionMode(this.activity);
    }

    /**
     * Returns false: the menu never changes after creation.
     */
    @Override
    public boolean d(b_2 mode, q_2 menu) {
        return false;
    }

    /**
     * Any action item finishes the picker with the current selection.
     */
    @Override
    public boolean c(b_2 mode, MenuItem item) {
        MediaPickerActivity.returnSelectedPaths(this.activity);
        return true;
    }
}
