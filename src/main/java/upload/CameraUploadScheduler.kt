package upload

import android.content.Context
import app.analytics.DeviceCapabilities
import camera.CameraUploadController

/**
 * Runs the camera upload again after its settings changed, if it is switched on.
 */
object CameraUploadScheduler {
    @JvmStatic
    fun reschedule(context: Context, forceRefresh: Boolean) {
        if (DeviceCapabilities.isAnimationEnabled()) {
            CameraUploadController.startCameraUpload(context, forceRefresh)
        }
    }
}
