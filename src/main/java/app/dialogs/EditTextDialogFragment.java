/*
 * Shows an alert dialog with one text field and reports its buttons to the hosting context, which
 * must implement EditTextResultListener. onAttach stores that context as the listener and onDetach
 * clears it. The button listener classes read it through getResultListener and skip the call when
 * it is null. onCreateDialog builds the dialog from the request code, texts and icon in the
 * arguments. It leaves the field in textInput for those listeners and for subclasses that extend
 * the dialog after calling super.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.serverdata.sharesync.ui.R;

public class EditTextDialogFragment extends BaseDialogFragment {

    private EditTextResultListener resultListener;

    protected EditText textInput;

    /**
     * Skips leading characters at or below space, which covers spaces and control characters. It
     * then drops trailing ones and trailing dots, so "  report.. " gives "report", and all-blank
     * or all-dot input gives an empty string. The same instance is returned when nothing was cut.
     */
    protected static String trimText(String str) {
        int i = 0;
        int len = str.length();
        while (i < len && str.charAt(i) <= ' ') {
            i++;
        }
        while (i < len && (str.charAt(len - 1) <= ' ' || str.charAt(len - 1) == '.')) {
            len--;
        }
        return i > 0 || len < str.length() ? str.substring(i, len) : str;
    }

    @Override
    public final void onAttach(Context ctx) {
        super.onAttach(ctx);

        try {
            resultListener = (EditTextResultListener) ctx;

        } catch (ClassCastException e) {
            throw new ClassCastException(ctx.toString() + " must implement EditTextDialogFragment.ResultListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        int reqCode = args.getInt("dialog_id");
        String title = args.getString("title");
        String msg = args.getString("message");
        String posBut = args.getString("pos_btn_text");
        String negBut = args.getString("neg_btn_text");
        int iconResource = args.getInt("icon_resource");

        View textDialog = getActivity().getLayoutInflater().inflate(R.layout.edit_text_dialog, null);
        textInput = textDialog.findViewById(R.id.text_input);

        // Add a constraint for max 255 chars to the editText field by adding a filter to its existing filters
        InputFilter[] inputFilters = new InputFilter[textInput.getFilters().length+1];
        System.arraycopy(textInput.getFilters(), 0, inputFilters, 0, textInput.getFilters().length);
        inputFilters[inputFilters.length-1] = new InputFilter.LengthFilter(255);
        textInput.setFilters(inputFilters);

        textInput.setOnFocusChangeListener(new EditTextFocusListener(this));
        textInput.requestFocus();

        // Build the dialog
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        b.setView(textDialog);
        b.setTitle(title);
        b.setIcon(iconResource);
        b.setMessage(msg);
        b.setPositiveButton(posBut, new EditTextOkListener(this, reqCode));
        b.setNegativeButton(negBut, new EditTextCancelListener(this, reqCode));

        return b.create();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Cleared so the button listeners skip their callbacks after detach.
        resultListener = null;
    }

    EditTextResultListener getResultListener() {
        return resultListener;
    }
}
