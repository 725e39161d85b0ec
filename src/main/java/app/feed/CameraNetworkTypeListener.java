/*
 * Click handler for the camera upload network-type list. It maps the position through
 * AccountType.values(2), and only on a change stores AccountType.ordinal of the value and
 * reschedules camera uploads.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.util.SyncPrefs;
import account.AccountType;
import upload.CameraUploadScheduler;

public final class CameraNetworkTypeListener implements AdapterView.OnItemClickListener {
    public final View view;

    public CameraNetworkTypeListener(View view) {
        this.view = view;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        View rootView = this.view;
        int networkType = AccountType.values(2)[position];
        // Choosing the stored value again leaves preferences and scheduling untouched.
        if (networkType != SyncPrefs.getCameraUploadNetwork()) {
            SharedPreferences.Editor edit = SyncPrefs.getPrefs().edit();
            edit.putInt("camera_upload_network_type_preference", AccountType.ordinal(networkType));
            edit.apply();
            Context context = rootView.getContext();
            // Unlike the file-type listener, a network change always passes false and never resets
            // state.
            CameraUploadScheduler.reschedule(context, false);
        }
    }
}
