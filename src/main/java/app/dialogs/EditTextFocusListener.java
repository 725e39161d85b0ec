/*
 * Opens the soft keyboard for the dialog's text field whenever that field gains focus; losing
 * focus does nothing.
 */
package app.dialogs;

import android.view.View;

import app.ui.KeyboardUtils;

final class EditTextFocusListener implements View.OnFocusChangeListener {

    final EditTextDialogFragment owner;

    EditTextFocusListener(EditTextDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.showKeyboard(owner.textInput);
        }
    }
}
