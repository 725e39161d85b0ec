/*
 * Handles the choice dialog's positive button by mapping the index last recorded by row taps to
 * its option id, then reporting that id with the dialog id.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

final class ChoiceConfirmListener implements DialogInterface.OnClickListener {
	final SingleChoiceDialogFragment fragment;
	final Bundle args;
	final int requestCode;

	ChoiceConfirmListener(SingleChoiceDialogFragment choiceDialog, Bundle bundle, int i) {
		fragment = choiceDialog;
		args = bundle;
		requestCode = i;
	}

	/**
	 * Here optionNum is the button constant, not a row, so the selection is read from the fragment
	 * instead.
	 */
	public final void onClick(DialogInterface dialogInterface, int optionNum) {
		if (SingleChoiceDialogFragment.getResultListener(fragment) != null) {
			int selectedOption;

			int[] optionsId = args.getIntArray("choice_option_ids");
			if (optionsId != null) {
				selectedOption = optionsId[SingleChoiceDialogFragment.getSelectedIndex(fragment)];
			}
			else {
				// With no id array the result is -1, and -1 is never reported, so the press then
				// has no effect.
				selectedOption = -1;
			}

			if (selectedOption != -1) {
				SingleChoiceDialogFragment.getResultListener(fragment).onChoiceSelected(requestCode, selectedOption);
			}
		}
	}
}
