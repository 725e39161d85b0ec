/*
 * Feeds download broadcasts to one progress dialog. Only broadcasts whose path equals the dialog's
 * file path, ignoring case, are handled, and a null path matches nothing.
 */
package app.dialogs;

import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

import results.TaskResult;

final class DownloadStatusReceiver extends DownloadBroadcastReceiver {
	final DownloadProgressDialogFragment owner;

	DownloadStatusReceiver(DownloadProgressDialogFragment progressDialog) {
		owner = progressDialog;
	}

	@Override
	protected final boolean matchesPath(String filePath) {
		return DownloadProgressDialogFragment.getFilePath(owner) != null
				&& DownloadProgressDialogFragment.getFilePath(owner).equalsIgnoreCase(filePath);
	}

	@Override
	protected final void onDownloadFinished(TaskResult result, boolean success) {
		// The bar goes to 100 whatever the success flag says.
		owner.updateProgress(100, true);
	}

	@Override
	protected final void onDownloadProgress(String filePath, int progress, long bytesProcessed) {
		// Progress of 0 or below shows an indeterminate bar, while 40 shows a determinate bar at
		// 40.
		owner.updateProgress(progress, progress <= 0);
	}
}
