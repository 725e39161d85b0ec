package app.selection;

import android.view.ActionMode;

/**
 * Action mode callback of a multi-select list; told about each item whose check state changed.
 */
public interface ActionModeCallback extends ActionMode.Callback {
    /**
     * Called once for each item whose check state changed, with that item's list position.
     */
    void onItemCheckedStateChanged(ActionMode mode, int position);
}
