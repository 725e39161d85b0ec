/*
 * Callback that the host activity of the download progress dialog implements for cancels.
 */
package app.dialogs;

public interface DownloadCancelListener {
	void onCancelRequested();
}
