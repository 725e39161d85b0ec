/*
 * Shows a list of options with one checked and reports the chosen option id to the host activity
 * through SingleChoiceResultListener. With no buttons, a tap reports the option and dismisses at
 * once. With buttons, taps only move the check, the positive button reports the last checked row
 * and the negative button reports a cancel. The separate listener classes reach this fragment's
 * listener, selection and mode through the static accessors.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import net.serverdata.sharesync.ui.R;

public class SingleChoiceDialogFragment extends BaseDialogFragment {
    private SingleChoiceResultListener resultListener;
    private int selectedIndex;
    private boolean dismissOnChoice;

    /**
     * options and optionIds must be parallel and of equal length, because a row index is used to
     * look up its id.
     */
    public static SingleChoiceDialogFragment newInstance(int dialogId, int currentOption,
                                                         String title, String positiveBtnText, String negativeBtnText, int[] optionIds, String[] options) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();

        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putString("title", title);
        args.putString("pos_btn_text", positiveBtnText);
        args.putString("neg_btn_text", negativeBtnText);
        args.putStringArray("choice_options", options);
        args.putIntArray("choice_option_ids", optionIds);
        args.putInt("current_option", currentOption);

        fragment.setArguments(args);

        return fragment;
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement SingleChoiceResultListener, the failure happens
            // at attach time.
            resultListener = (SingleChoiceResultListener) activity;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement SingleChoiceDialogFragment.ResultListener interface");
        }
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int dialogId = args.getInt("dialog_id");
        String title = args.getString("title");
        String positiveBtnText = args.getString("pos_btn_text");
        String negativeBtnText = args.getString("neg_btn_text");
        String[] optionText = args.getStringArray("choice_options");
        int currentOption = args.getInt("current_option", 0);
        // Only the absence of both buttons turns on reporting on tap; a dialog with a single
        // button keeps taps silent.
        dismissOnChoice = (positiveBtnText == null && negativeBtnText == null);
        // Resetting to the checked option on each build means that pressing the positive button
        // without any tap reports the initial option.
        selectedIndex = currentOption;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        builder.setTitle(title).setSingleChoiceItems(optionText, currentOption, new ChoiceSelectListener(this, args, dialogId));

        if (positiveBtnText != null) {
            builder.setPositiveButton(positiveBtnText, new ChoiceConfirmListener(this,
                    args, dialogId));
        }
        
        if (negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, new ChoiceCancelListener(this, dialogId));
        }

        return builder.create();
    }

    public final void onDetach() {
        // The listener is cleared before super, so clicks that arrive after detach find no
        // listener and report nothing.
        resultListener = null;
        super.onDetach();
    }

    static boolean getDismissOnChoice(SingleChoiceDialogFragment choiceDialog) {
        return choiceDialog.dismissOnChoice;
    }

    static SingleChoiceResultListener getResultListener(SingleChoiceDialogFragment choiceDialog) {
        return choiceDialog.resultListener;
    }

    static int getSelectedIndex(SingleChoiceDialogFragment choiceDialog) {
        return choiceDialog.selectedIndex;
    }

    static void setSelectedIndex(SingleChoiceDialogFragment choiceDialog, int optionNum) {
        choiceDialog.selectedIndex = optionNum;
    }
}
