/*
 * Shows download progress for one file. On attach it reads the file path, takes the activity as
 * its cancel listener and registers a receiver whose broadcasts for that path move the bar.
 * Cancelling by button, back or outside tap reaches onCancel, which notifies the activity. Detach
 * clears the listener and unregisters the receiver, so attach and detach must stay paired.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.StateControlledProgressBar;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

import app.files.FileUtils;

public class DownloadProgressDialogFragment extends BaseDialogFragment {
	public static final int DEFAULT_PROGRESS = 0;
	/**
	 * The receiver compares broadcast paths with filePath, which stays null until onAttach, so
	 * nothing matches before then.
	 */
	private final DownloadBroadcastReceiver receiver = new DownloadStatusReceiver(this);
	private String filePath;
	private DownloadCancelListener cancelListener;
	private StateControlledProgressBar progressBar;

	static String getFilePath(DownloadProgressDialogFragment downloadProgressDialog) {
		return downloadProgressDialog.filePath;
	}

	/**
	 * Broadcasts can arrive after onAttach but before onCreateDialog builds the bar; updates that
	 * come while there is no bar are dropped.
	 */
	public final void updateProgress(int progress, boolean isIndeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(isIndeterminate);
			progressBar.setProgress(progress);
		}
	}

	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity does not implement DownloadCancelListener, the failure happens here
			// at attach time rather than later at cancel time.
			cancelListener = (DownloadCancelListener) activity;
		}
		catch (ClassCastException classCastException) {
			throw new ClassCastException(activity.toString() + " must implement DownloadProgressDialogFragment.CancelListener interface");
		}

		filePath = getArguments().getString("arg_filepath");
		receiver.register(activity);
	}

	/**
	 * Notifies the cancel listener after the default cancel handling.
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);

		if (cancelListener != null) {
			cancelListener.onCancelRequested();
		}
	}

	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The "message" argument holds the file name, which chooses the icon and is also shown as
		// the label.
		String aMessage = getArguments().getString("message");
		int resource = FileUtils.getFileIconResource(aMessage, true);

		View view = View.inflate(getActivity(), R.layout.progress_dialog, null);
		((ImageView) view.findViewById(R.id.file_icon)).setImageResource(resource);
		((TextView) view.findViewById(R.id.file_name_lable)).setText(aMessage);
		progressBar = view.findViewById(R.id.download_progressbar);
		// The bar starts indeterminate at 0 until the first progress broadcast arrives.
		updateProgress(DEFAULT_PROGRESS, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
		builder.setTitle(R.string.download_progress_dialog_title).setView(view)
				.setNegativeButton(R.string.alert_dialog_cancel, new CancelClickListener(this)).setCancelable(true);

		return builder.create();
	}

	public final void onDetach() {
		super.onDetach();
		cancelListener = null;
		receiver.unregister(getActivity());
	}
}
