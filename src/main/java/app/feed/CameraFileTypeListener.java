/*
 * Click handler for the camera upload file-type list. It maps the clicked position through
 * AccountType.values(2). Only when that value differs from the stored one does it write the value
 * to preferences and reschedule camera uploads.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.util.SyncPrefs;
import account.AccountType;
import upload.CameraUploadScheduler;

public final class CameraFileTypeListener implements AdapterView.OnItemClickListener {
    public final View view;

    public CameraFileTypeListener(View view) {
        this.view = view;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        View rootView = this.view;
        int fileType = AccountType.values(2)[position];
        // Choosing the current value again skips the write and the reschedule.
        if (fileType != SyncPrefs.getCameraUploadFileTypes()) {
            SharedPreferences.Editor edit = SyncPrefs.getPrefs().edit();
            // The preference stores AccountType.ordinal of the value, not the value itself.
            edit.putInt("camera_upload_file_types_preference", AccountType.ordinal(fileType));
            edit.apply();
            // Value 1 also calls SyncPrefs.resetCameraUpload and passes true to reschedule; every
            // other value passes false.
            if (fileType == 1) {
                SyncPrefs.resetCameraUpload();
                Context context = rootView.getContext();
                CameraUploadScheduler.reschedule(context, true);
            } else {
                Context context = rootView.getContext();
                CameraUploadScheduler.reschedule(context, false);
            }
        }
    }
}
