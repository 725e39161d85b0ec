/*
 * Counts down once and then shows the progress dialog in the given activity. Ticks do nothing, so
 * the timer serves only to delay showIn.
 */
package app.dialogs;

import android.os.CountDownTimer;

import androidx.fragment.app.FragmentActivity;

final class DelayedShowTimer extends CountDownTimer {
	final ProgressDialogFragment dialog;
	final FragmentActivity activity;

	DelayedShowTimer(ProgressDialogFragment progressDialog, long delayTime, long interval,
			FragmentActivity fragmentActivity) {
		super(delayTime, interval);
		this.dialog = progressDialog;
		this.activity = fragmentActivity;
	}

	public final void onFinish() {
		dialog.showIn(activity);
	}

	public final void onTick(long millisUntilFinished) {
	}
}
