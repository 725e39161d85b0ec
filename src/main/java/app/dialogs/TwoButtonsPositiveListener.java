/*
 * On the positive button, hands the host the captured request code and the fragment's argument
 * bundle, so extra values put there come back. Nothing is sent once the fragment has detached.
 */
package app.dialogs;

import android.content.DialogInterface;

final class TwoButtonsPositiveListener implements DialogInterface.OnClickListener {

    final TwoButtonsDialogFragment owner;
    final int position;

    TwoButtonsPositiveListener(TwoButtonsDialogFragment fragment, int requestCode) {
        owner = fragment;
        position = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (owner.getListener() != null) {
            owner.getListener().onPositiveResult(position, owner.getArguments());
        }
    }
}
