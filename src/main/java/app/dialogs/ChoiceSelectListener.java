/*
 * Handles a tap on a choice row by always recording the tapped index. In a dialog without buttons,
 * it also reports the matching option id and closes the dialog at once.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

final class ChoiceSelectListener implements DialogInterface.OnClickListener {
	final SingleChoiceDialogFragment fragment;
	final Bundle args;
	final int requestCode;

	ChoiceSelectListener(SingleChoiceDialogFragment choiceDialog, Bundle bundle, int i) {
		fragment = choiceDialog;
		args = bundle;
		requestCode = i;
	}

	public final void onClick(DialogInterface dialogInterface, int optionNum) {
		// Recording the index before anything else lets the positive button report this row later
		// when the dialog has buttons.
		SingleChoiceDialogFragment.setSelectedIndex(fragment, optionNum);
		if (SingleChoiceDialogFragment.getDismissOnChoice(fragment)
				&& SingleChoiceDialogFragment.getResultListener(fragment) != null) {
			int[] optionsId = args.getIntArray("choice_option_ids");
			SingleChoiceDialogFragment.getResultListener(fragment)
					.onChoiceSelected(requestCode, optionsId[SingleChoiceDialogFragment.getSelectedIndex(fragment)]);
			fragment.dismiss();
		}
	}
}
