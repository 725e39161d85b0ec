/*
 * Digit key for the passcode screen: it masks the focused field, stores the real digit at the
 * focused index, advances focus and processes the passcode once it is complete.
 */
package net.evvotec.sync.ui;

import android.view.View;

import net.serverdata.sharesync.ui.R;

final class PasscodeDigitClickListener implements View.OnClickListener {
    final PasscodeLockActivity activity;
    final int digit;

    PasscodeDigitClickListener(PasscodeLockActivity activity, int digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public void onClick(View view) {
        PasscodeLockActivity.getFocusedInput(activity).setText(R.string.passcode_password_symbol);
        // Character.forDigit with radix 36 maps 0 to 9 onto '0' to '9'; e.g. digit 7 is stored as
        // '7'.
        PasscodeLockActivity.getPasscodeInput(activity)[PasscodeLockActivity.getFocusedIndex(activity)] = Character.forDigit(digit, 36);
        PasscodeLockActivity.moveFocusForward(activity);
        // The completeness check runs after focus moves, so the final digit is already stored.
        if (PasscodeLockActivity.isPasscodeComplete(activity)) {
            PasscodeLockActivity.processPasscodeAction(activity);
        }
    }
}
