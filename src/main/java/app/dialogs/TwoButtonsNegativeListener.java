/*
 * Reports a tap on the negative button as onNegativeClick, with the request code captured at build
 * time. Nothing is sent once the fragment has detached.
 */
package app.dialogs;

import android.content.DialogInterface;

final class TwoButtonsNegativeListener implements DialogInterface.OnClickListener {

    final TwoButtonsDialogFragment owner;
    final int position;

    TwoButtonsNegativeListener(TwoButtonsDialogFragment fragment, int requestCode) {
        owner = fragment;
        position = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.getListener() != null) {
            owner.getListener().onNegativeClick(position);
        }
    }
}
