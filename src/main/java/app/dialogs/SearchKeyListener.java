package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements DialogInterface.OnKeyListener {
	/**
	 * Consumes the first press of the search key so the dialog does not handle it.
	 * Return value determines whether the key event is consumed.
	 */
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// Only the first, non-repeated press of the search key is consumed; every other key goes
		// to the dialog.
		return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
	}
}
