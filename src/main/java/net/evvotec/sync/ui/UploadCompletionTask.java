/*
 * Permission callback for a shared upload: on grant it loads the shared intent into the
 * SelectUploadLocationActivity; on denial it keeps the superclass handling and then finishes that
 * activity.
 */
package net.evvotec.sync.ui;

import android.content.Context;

import permission.ToastPermissionCallback;

final class UploadCompletionTask extends ToastPermissionCallback {
    final SelectUploadLocationActivity activity;

    UploadCompletionTask(SelectUploadLocationActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        SelectUploadLocationActivity.loadSharedIntent(activity);
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        activity.finish();
    }
}
