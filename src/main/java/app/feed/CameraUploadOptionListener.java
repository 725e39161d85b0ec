/*
 * Handles a tap in the camera-upload option list. The tapped position is mapped to a mode value. A
 * mode that differs from the stored one is saved, and then either emitted to the upload queue or
 * used to start camera upload. For any mode other than 1, it then checks whether the app is exempt
 * from battery optimization. If it is not, a dialog offers to continue to battery settings through
 * BatterySettingsListener or to cancel.
 */
package app.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;

import account.AccountType;
import androidx.core.util.SyncPrefs;
import camera.CameraUploadController;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.services.upload.DefaultUploadFilter;
import net.evvotec.sync.services.upload.UploadQueueManager;
import app.analytics.NotificationHelper;

public final class CameraUploadOptionListener implements AdapterView.OnItemClickListener {
    public final UploadSettingsFragment fragment;

    public CameraUploadOptionListener(UploadSettingsFragment uploadSettingsFragment) {
        this.fragment = uploadSettingsFragment;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes straight into this array, so the list's entries must line up with
        // it; a position past its end throws ArrayIndexOutOfBoundsException.
        int[] choiceValues = AccountType.values(3);
        int choice = choiceValues[position];
        UploadSettingsFragment uploadSettingsFragment = this.fragment;
        // Only a mode different from the stored one rewrites preferences and restarts upload;
        // reselecting the current mode goes straight to the battery check.
        if (choice != SyncPrefs.getCameraUploadMode()) {
            NotificationHelper.cancelAlertNotification();
            android.content.SharedPreferences.Editor edit = SyncPrefs.getPrefs().edit();
            if (choice == 0) {
                throw null;
            }
            // The stored value is the choice minus one, so choice 2 is saved as 1.
            edit.putInt("camera_upload_preference", choice - 1);
            edit.apply();
            SyncPrefs.resetCameraUpload();
            // Mode 1 emits DefaultUploadFilter on the queue's event flow instead of starting
            // camera upload; tryEmit does not suspend and its result is not checked.
            if (choice == 1) {
                UploadQueueManager.getEventFlow().tryEmit(DefaultUploadFilter.INSTANCE);
            } else {
                Context requireContext = view.getContext();
                CameraUploadController.startCameraUpload(requireContext, true);
            }
        }
        // This check runs whether or not the mode changed, so reselecting a mode other than 1 can
        // show the dialog again.
        if (choice != 1) {
            int requestCode = UploadSettingsFragment.REQUEST_CODE;
            Context requireContext2 = uploadSettingsFragment.requireContext();
            String packageName = requireContext2.getPackageName();
            PowerManager powerManager = (PowerManager) requireContext2.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(uploadSettingsFragment.getActivity(), R.style.BaseDialogTheme)
                        .setTitle(R.string.request_battery_optimization_rational_title)
                        .setMessage(requireContext2.getString(R.string.request_battery_optimization_rational_message, new Object[]{requireContext2.getString(R.string.app_name)}))
                        .setPositiveButton(R.string.button_continue, new BatterySettingsListener(uploadSettingsFragment, packageName))
                        .setNegativeButton(R.string.alert_dialog_cancel, new DismissDialogListener());
                builder.create().show();
            }
        }
    }
}
