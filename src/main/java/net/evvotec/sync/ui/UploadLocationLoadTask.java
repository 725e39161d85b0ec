/*
 * Permission callback before uploading from SelectUploadLocationActivity: on grant it either asks
 * about existing files or starts uploads directly, and on denial it keeps the superclass handling
 * and finishes the activity.
 */
package net.evvotec.sync.ui;

import android.content.Context;

import permission.ToastPermissionCallback;

final class UploadLocationLoadTask extends ToastPermissionCallback {
    final SelectUploadLocationActivity activity;

    UploadLocationLoadTask(SelectUploadLocationActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        // Any duplicate triggers the dialog, built from the duplicate count and the total item
        // count; e.g. 2 duplicates among 5 items give arguments 2 and 5.
        if (SelectUploadLocationActivity.getDuplicateCount(activity) > 0) {
            // The dialog is kept in the activity's dialogFragment field.
            activity.dialogFragment = activity.createUpdateExistingFilesDialog(SelectUploadLocationActivity.getDuplicateCount(activity), SelectUploadLocationActivity.getUploadItems(activity).size());
        } else {
            SelectUploadLocationActivity.startUploadsFrom(activity, SelectUploadLocationActivity.getUploadItems(activity));
        }
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        activity.finish();
    }
}
