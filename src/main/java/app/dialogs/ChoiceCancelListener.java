/*
 * Reports a press of the choice dialog's negative button under the dialog id, and does nothing
 * once onDetach has cleared the listener.
 */
package app.dialogs;

import android.content.DialogInterface;

final class ChoiceCancelListener implements DialogInterface.OnClickListener {
	final SingleChoiceDialogFragment fragment;
	final int requestCode;

	ChoiceCancelListener(SingleChoiceDialogFragment choiceDialog, int i) {
		fragment = choiceDialog;
		requestCode = i;
	}

	public final void onClick(DialogInterface dialogInterface, int optionNum) {
		if (SingleChoiceDialogFragment.getResultListener(fragment) != null) {
			SingleChoiceDialogFragment.getResultListener(fragment).onNegativeClick(requestCode);
		}
	}
}
