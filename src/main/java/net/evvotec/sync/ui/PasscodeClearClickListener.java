/*
 * Clear key for the passcode screen: focus steps back one input first, so the field emptied is the
 * one focus lands on.
 */
package net.evvotec.sync.ui;

import android.view.View;

final class PasscodeClearClickListener implements View.OnClickListener {
    final PasscodeLockActivity activity;

    PasscodeClearClickListener(PasscodeLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PasscodeLockActivity.moveFocusBackward(activity);
        PasscodeLockActivity.getFocusedInput(activity).setText("");
    }
}
