package net.evvotec.sync.ui;

import android.view.View;

/**
 * Click handler of the move screen's bottom bar buttons; the action says which button it serves.
 */
final class DialogActionListener implements View.OnClickListener {
    /**
     * Cancel: leaves the screen without moving anything.
     */
    static final int ACTION_CANCEL = 1;

    final SelectMoveLocationActivity activity;
    final int action;

    DialogActionListener(SelectMoveLocationActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == ACTION_CANCEL) {
            activity.finish();
        }
    }
}
