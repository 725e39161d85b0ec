/*
 * Base for AsyncTask work that can show a please-wait dialog over a weakly held BaseActivity;
 * subclasses open it with showProgress and close it with onFinished.
 */
package task;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.dialogs.ProgressDialogFragment;
import net.evvotec.sync.ui.BaseActivity;
import net.serverdata.sharesync.ui.R;

/**
 * Background task that can show a "please wait" dialog over its activity while it runs;
 * onFinished closes the dialog.
 */
public abstract class ProgressTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<BaseActivity> activity;
    private ProgressDialogFragment progressDialog;

    protected ProgressTask(BaseActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    protected final void showProgress() {
        BaseActivity host = activity.get();
        // With the activity gone or finishing, no dialog is shown and the field stays null, so
        // onFinished does nothing.
        if (host != null && !host.isFinishing()) {
            progressDialog = ProgressDialogFragment.newInstance(R.string.progress_dialog_text);
            progressDialog.showIn(host);
        }
    }

    protected void onFinished(Void result) {
        if (progressDialog != null) {
            // Allows state loss because the task may end after the activity has saved its state.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }
}
