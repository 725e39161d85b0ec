/*
 * Dialog button handler that opens the system request to exempt the given package from battery
 * optimizations. The request is launched through the owning UploadSettingsFragment.
 */
package app.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class BatterySettingsListener implements DialogInterface.OnClickListener {
    public final UploadSettingsFragment fragment;
    public final String packageName;

    public BatterySettingsListener(UploadSettingsFragment syncSettingsFragment, String packageName) {
        this.fragment = syncSettingsFragment;
        this.packageName = packageName;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        UploadSettingsFragment syncSettingsFragment = this.fragment;
        Intent intent = new Intent();
        intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // The data URI is "package:" followed by the stored package name, which the settings
        // action expects.
        intent.setData(Uri.parse("package:" + this.packageName));
        syncSettingsFragment.startActivity(intent);
    }
}
