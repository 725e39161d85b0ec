/*
 * Routes the download dialog's cancel button to that dialog's onCancel, so the button notifies the
 * cancel listener just as back or an outside tap does.
 */
package app.dialogs;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final DownloadProgressDialogFragment owner;

	CancelClickListener(DownloadProgressDialogFragment progressDialog) {
		owner = progressDialog;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		owner.onCancel(dialogInterface);
	}
}
