package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers. The class keeps no state.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Opens the soft keyboard for the field once it is attached and focused.
     */
    public static void showKeyboard(final EditText editText) {
        // post defers the request to the view's message queue, so it runs after the current layout
        // pass has attached the field.
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, and then the keyboard is not shown.
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
