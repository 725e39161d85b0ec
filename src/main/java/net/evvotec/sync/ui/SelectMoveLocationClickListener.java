/*
 * Starts the move on its SelectMoveLocationActivity for any click, ignoring which view was
 * pressed.
 */
package net.evvotec.sync.ui;

import android.view.View;

final class SelectMoveLocationClickListener implements View.OnClickListener {
    final SelectMoveLocationActivity activity;

    SelectMoveLocationClickListener(SelectMoveLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SelectMoveLocationActivity.performMove(activity);
    }
}
