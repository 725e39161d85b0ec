/*
 * Passes the captured request code and the fragment's whole argument bundle to the host on
 * confirmation, so extra keys put there reach the caller. Nothing is sent once the fragment has
 * detached.
 */
package app.dialogs;

import android.content.DialogInterface;

final class MessageBoxOkListener implements DialogInterface.OnClickListener {

    final MessageBoxDialogFragment owner;
    final int position;

    MessageBoxOkListener(MessageBoxDialogFragment fragment, int requestCode) {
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
