/*
 * A permission callback whose grant handler builds the camera-upload options popup. It reads the
 * fragment's titles and values, attaches a CameraUploadOptionListener to handle taps, and stores
 * the created popup as the fragment's dialog.
 */
package app.feed;

import android.content.Context;

import popup.PopupWindowHelper;
import permission.ToastPermissionCallback;

public final class LoadShareItemsTask extends ToastPermissionCallback {
    final UploadSettingsFragment fragment;

    LoadShareItemsTask(UploadSettingsFragment uploadSettingsFragment, Context context) {
        super(context);
        this.fragment = uploadSettingsFragment;
    }

    @Override
    public final void onPermissionGranted() {
        UploadSettingsFragment uploadSettingsFragment = this.fragment;
        UploadSettingsFragment.access$setDialog(uploadSettingsFragment, PopupWindowHelper.create(UploadSettingsFragment.access$getTitles(uploadSettingsFragment), UploadSettingsFragment.access$getValues(uploadSettingsFragment), new CameraUploadOptionListener(uploadSettingsFragment)));
    }
}
