/*
 * Passes the list's multi-choice events on to an ActionModeCallback and keeps the running action
 * mode so that finish() can end it from outside; the mode is stored when it is created and cleared
 * when it is destroyed.
 */
package app.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import app.selection.ActionModeCallback;

/**
 * Runs the multi-select action mode of a list view: a long press starts it, taps then toggle
 * items, and finish() ends it.
 */
public final class SelectionHelper implements AbsListView.MultiChoiceModeListener {
    private final ActionModeCallback callback;
    /**
     * Set by onCreateActionMode and reset by onDestroyActionMode, so it is null whenever no action
     * mode is active.
     */
    private ActionMode actionMode;

    SelectionHelper(ActionModeCallback callback) {
        this.callback = callback;
    }

    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Only the mode and position reach the callback; the id and checked flag are not passed
        // on.
        callback.onItemCheckedStateChanged(mode, position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared before the callback runs, so a finish() called from within the callback finds no
        // mode and does nothing.
        actionMode = null;
        callback.onDestroyActionMode(mode);
    }
}
