/*
 * Reports a cancelled dialog to the host as onNegativeClick with the captured request code, the
 * same call the negative button makes. Nothing is sent once the fragment has detached.
 */
package app.dialogs;

import android.content.DialogInterface;

final class TwoButtonsCancelListener implements DialogInterface.OnCancelListener {

    final TwoButtonsDialogFragment owner;
    final int position;

    TwoButtonsCancelListener(TwoButtonsDialogFragment fragment, int requestCode) {
        owner = fragment;
        position = requestCode;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.getListener() != null) {
            owner.getListener().onNegativeClick(position);
        }
    }
}
