/*
 * Results of a choice dialog, keyed by the dialog id given at creation.
 */
package app.dialogs;

public interface SingleChoiceResultListener {
	void onChoiceSelected(int dialogId, int optionId);

	void onNegativeClick(int dialogId);
}
