/*
 * Reports a tap on the text dialog's negative button to the host as onNegativeClick, with the
 * request code captured when the dialog was built. Nothing is sent once the fragment has detached
 * and its listener is null.
 */
package app.dialogs;

import android.content.DialogInterface;

final class EditTextCancelListener implements DialogInterface.OnClickListener {

    final EditTextDialogFragment owner;
    final int position;

    EditTextCancelListener(EditTextDialogFragment fragment, int requestCode) {
        owner = fragment;
        position = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (owner.getResultListener() != null) {
            owner.getResultListener().onNegativeClick(position);
        }
    }
}
