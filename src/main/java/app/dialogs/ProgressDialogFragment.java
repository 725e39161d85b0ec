/*
 * Shows a progress message either at once with showIn or after a delay with showDelayed, whose
 * timer calls showIn when it runs out. The dismissed flag and the timer make an early dismiss win.
 * Dismissing during the delay cancels the timer, and a fragment already marked dismissed removes
 * itself as soon as it attaches.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.serverdata.sharesync.ui.R;

public class ProgressDialogFragment extends DialogFragment {
	private static final String ARG_MESSAGE = "arg_message";
	/**
	 * Set by both dismiss methods and cleared by both show methods; onAttach reads it.
	 */
	private boolean dismissed = false;
	private DialogInterface.OnCancelListener cancelListener;
	private CountDownTimer delayTimer;

	public static ProgressDialogFragment newInstance(int messageId) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE, messageId);
		fragment.setArguments(args);
		
		return fragment;
	}

	public final void dismiss() {
		dismissed = true;
		// Without a dialog the fragment is not showing, so only the timer needs stopping; any
		// exception from the framework dismiss is printed rather than thrown.
		if (getDialog() != null) {
			try {
				super.dismiss();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}
	
	public final void dismissAllowingStateLoss() {
		dismissed = true;
		if (getDialog() != null) {
			try {
				super.dismissAllowingStateLoss();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	public final void showIn(FragmentActivity activity) {
		// Clearing the flag first keeps onAttach from removing a fragment that is being shown
		// again.
		dismissed = false;
		if (activity != null) {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.add(this, "loading_dialog");
			transaction.commitAllowingStateLoss();
		}
	}

	public final void showDelayed(FragmentActivity activity, long delayTime, DialogInterface.OnCancelListener onCancelListener) {
		// A null listener leaves any earlier listener and cancelable setting unchanged.
		if (onCancelListener != null) {
			setCancelable(true);
			cancelListener = onCancelListener;
		}

		dismissed = false;
		// A timer left running from an earlier call is stopped, so only the latest delay shows the
		// dialog.
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}

		delayTimer = new DelayedShowTimer(this, delayTime, delayTime, activity).start();
	}

	public final void onAttach(Context context) {
		super.onAttach(context);
		
		// Covers a dismiss that lands after showIn committed the add but before attach: the
		// pending fragment is removed instead of shown.
		if (dismissed) {
			FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commitAllowingStateLoss();
		}
	}
	
	public final void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);

		if (cancelListener != null) {
			cancelListener.onCancel(dialogInterface);
		}
	}
	
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		int messageId = getArguments().getInt(ARG_MESSAGE);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_progress, null);
		
		((TextView) view.findViewById(R.id.message)).setText(messageId);
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.BaseDialogTheme);
		// The dialog can be cancelled only if showDelayed received a listener. DialogFragment
		// applies its own cancelable flag to the dialog, so both flags are set to the same value.
		builder.setView(view).setCancelable(cancelListener != null);
		setCancelable(cancelListener != null);

		Dialog dialog = builder.create();
		dialog.setOnKeyListener(new SearchKeyListener());
		
		return dialog;
	}
}
