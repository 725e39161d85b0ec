/*
 * Progress task that blocks in the background until the activity's pending upload futures finish,
 * then asks that activity for storage permission.
 */
package net.evvotec.sync.ui;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import task.ProgressTask;

final class WaitForUploadsTask extends ProgressTask {
    final SelectUploadLocationActivity activity;

    WaitForUploadsTask(SelectUploadLocationActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void[] unused) {
        try {
            // Futures are awaited in iteration order; an interrupt or failed future leaves the
            // loop early, is printed, and doInBackground still returns so onPostExecute runs.
            Iterator iterator = SelectUploadLocationActivity.getPendingFutures(activity).iterator();
            while (iterator.hasNext()) {
                ((Future) iterator.next()).get();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onFinished gets the result before the storage permission request is made.
        super.onFinished(result);
        SelectUploadLocationActivity.requestStoragePermission(activity);
    }

    @Override
    protected void onPreExecute() {
        // Progress is shown before the superclass pre-execute step runs.
        showProgress();
        super.onPreExecute();
    }
}
