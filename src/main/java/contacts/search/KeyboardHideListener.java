/*
 * Hides the soft keyboard when the field reports the Done action or IME_NULL; IME_NULL is what an
 * Enter key on a hardware keyboard produces.
 */
package contacts.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class KeyboardHideListener implements TextView.OnEditorActionListener {

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
			// hide keyboard
			InputMethodManager InputMethodManager = (InputMethodManager) textView.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			InputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			// Returning true consumes the action; any other action returns false and gets the
			// default handling.
			return true;
		}
		return false;
	}
}
