/*
 * Extends the text dialog to rename a file or folder, starting the field with the current name.
 * FileNameTextWatcher gates the positive button, and Done or Enter on the keyboard acts as that
 * button. onResume re-runs the watcher and selects the base name.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class RenameFileDialogFragment extends EditTextDialogFragment implements TextView.OnEditorActionListener {

    public static final int DEFAULT_MODE = 0;
    private FileNameTextWatcher textWatcher;
    private Button positiveButton;

    public RenameFileDialogFragment() {
    }

    /**
     * The button is cached only once found. Before the dialog is shown there is no dialog or
     * button, so null is returned and the next call tries again.
     */
    Button getPositiveButton() {
        if (positiveButton == null) {
            Dialog dialog = getDialog();
            positiveButton = (dialog != null ? ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE) : null);
        }

        return positiveButton;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog)super.onCreateDialog(savedInstanceState);

        String fileName = getArguments().getString("arg_file_name");
        textWatcher = new FileNameTextWatcher(this, fileName);
        // The watcher is added before setText, but no button exists yet at this point, so onResume
        // applies the initial enabled state.
        textInput.addTextChangedListener(textWatcher);
        textInput.setText(fileName);
        textInput.setOnEditorActionListener(this);

        return dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // EditorInfo.IME_ACTION_DONE is obtained from the Done action on the soft keyboard
        // KeyEvent.KEYCODE_ENTER is obtained from Enter, center OK, or D-pad center buttons
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            Button positiveButton = getPositiveButton();
            if (positiveButton != null && positiveButton.isEnabled()) {
                positiveButton.performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        boolean isFolder = getArguments().getBoolean("arg_is_folder");

        // The initial text equals the original name, so the button starts disabled. This relies on
        // onCreateDialog having created textWatcher.
        textWatcher.afterTextChanged(textInput.getText());

        // Selecting the name leaving out the extension
        int lastDot = (isFolder ? -1 : textInput.getText().toString().lastIndexOf("."));
        textInput.setSelection(0, (lastDot < 0 ? textInput.getText().length() : lastDot));
        textInput.requestFocus();
    }
}
