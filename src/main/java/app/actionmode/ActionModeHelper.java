package app.actionmode;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.selection.ActionModeCallback;

public final class ActionModeHelper {

    private ActionModeHelper() {
    }

    /**
     * Puts the list into modal multi-choice mode driven by the given callback. The activity hosts
     * the action mode the list starts.
     */
    public static SelectionHelper create(ListView listView, AppCompatActivity activity, ActionModeCallback callback) {
        SelectionHelper helper = new SelectionHelper(callback);
        // Modal multi-choice lets a long press start the action mode; the helper has to be the
        // listener for that to reach the callback.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(helper);
        // Keep the helper so finish() can end the action mode later.
        return helper;
    }
}
