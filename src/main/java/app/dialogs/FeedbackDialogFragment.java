/*
 * Collects a feedback category, a mood and free text in a dialog and hands them as strings to the
 * hosting activity, which must implement FeedbackResultListener. onCreateDialog inflates the form
 * and keeps its three views in fields. onShow then takes over the Send button. onClick maps the
 * checked radio buttons to fixed labels before calling the listener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.serverdata.sharesync.ui.R;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {

    private FeedbackResultListener listener;

    private RadioGroup typeGroup;
    private RadioGroup moodGroup;
    private EditText feedbackInput;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (FeedbackResultListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FeedbackDialog.ResultListener interface");
        }
    }

    /**
     * Runs for the Send button only, since onShow attaches it there. A group with nothing checked
     * reports -1 and falls to the default branch, so no selection yields "No Choice" and
     * "Neutral".
     */
    @Override
    public final void onClick(View view) {
        if (listener != null) {
            String type;
            switch (typeGroup.getCheckedRadioButtonId()) {
                case R.id.button_bug:
                    type = "Bug Report";
                    break;
                case R.id.button_idea:
                    type = "Suggestion";
                    break;
                case R.id.button_praise:
                    type = "Praise";
                    break;
                default:
                    type = "No Choice";
                    break;
            }

            String mood;
            switch (moodGroup.getCheckedRadioButtonId()) {
                case R.id.button_happy:
                    mood = "Happy";
                    break;
                case R.id.button_sad:
                    mood = "Sad";
                    break;
                default:
                    mood = "Neutral";
                    break;
            }

            String bodyText = feedbackInput.getText().toString();

            listener.onFeedbackSubmitted(type, mood, bodyText);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity act = getActivity();
        View feedbackView = LayoutInflater.from(act).inflate(R.layout.feedback_content, null, false);
        typeGroup = feedbackView.findViewById(R.id.segment_feedback_type);
        moodGroup = feedbackView.findViewById(R.id.segment_feedback_mood);
        feedbackInput = feedbackView.findViewById(R.id.feedback_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.BaseDialogTheme);
        builder.setTitle(R.string.settings_feedback);

        builder.setView(feedbackView);

        // Adding buttons
        builder.setPositiveButton(R.string.alert_dialog_send, null);
        builder.setNegativeButton(R.string.alert_dialog_cancel, null);

        // Create the AlertDialog object and return it
        Dialog ret = builder.create();
        // Button lookups must wait until the dialog is shown, because AlertDialog creates its
        // buttons only then.
        ret.setOnShowListener(this);

        return ret;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Cleared so a Send tap after detach does nothing.
        listener = null;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog)getDialog();
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Replacing the button's own click handler bypasses AlertDialog's dismiss-after-click, so
        // the dialog stays open after Send unless it is dismissed elsewhere.
        okButton.setOnClickListener(this);
    }
}
