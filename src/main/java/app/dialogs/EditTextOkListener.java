/*
 * Sends the trimmed field text and the captured request code to the host when the positive button
 * is tapped. Nothing is sent once the fragment has detached and the listener is null.
 */
package app.dialogs;

import android.content.DialogInterface;

final class EditTextOkListener implements DialogInterface.OnClickListener {

    final EditTextDialogFragment owner;
    final int position;

    EditTextOkListener(EditTextDialogFragment fragment, int requestCode) {
        owner = fragment;
        position = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (owner.getResultListener() != null) {
            owner.getResultListener().onTextEntered(position, EditTextDialogFragment.trimText(owner.textInput.getText().toString()));
        }
    }
}
