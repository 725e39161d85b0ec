package uploading

import android.content.Context
import androidx.core.util.SyncPrefs
import androidx.core.view.NetworkState
import androidx.work.Constraints
import androidx.work.NetworkType
import app.sync.request.FileUploadRequest
import net.evvotec.sync.services.upload.UploadQueueManager
import progress.UploadNotifications
import uploads.UploadProgressItem

/**
 * State of one run of the upload worker: the progress shown in its notification and how uploads
 * left over after an error are queued again.
 */
class UploadJob(private val context: Context) {
    private var progress: UploadProgressItem? = null
    private var powerSaveMode = false

    /**
     * Takes the run's new counts and shows them.
     */
    fun updateProgress(progress: UploadProgressItem) {
        this.progress = progress
        show()
    }

    /**
     * The file being uploaded has moved on; the notification shows its new share.
     */
    fun updatePending(pending: Any?) {
        show()
    }

    fun onPowerSaveMode() {
        powerSaveMode = true
    }

    fun onNormalPowerMode() {
        powerSaveMode = false
    }

    /**
     * Constraints for queueing the left-over uploads again: a connection (for the camera upload,
     * Wi-Fi when its setting asks for it), and in power-save mode also a battery that is not low.
     */
    fun retryConstraints(cameraUpload: Boolean = false): Constraints = Constraints.Builder()
        .setRequiredNetworkType(
            if (cameraUpload && SyncPrefs.getCameraUploadNetwork() == NetworkState.NETWORK_WIFI_ONLY) NetworkType.UNMETERED
            else NetworkType.CONNECTED
        )
        .setRequiresBatteryNotLow(powerSaveMode)
        .build()

    private fun show() {
        val progress = progress ?: return
        val request = UploadQueueManager.activeUploadState.value.getRequest()
        var percent = -1
        if (request is FileUploadRequest) {
            val size = request.uploadingElement?.size ?: 0L
            if (size > 0L) {
                percent = (request.uploadedBytes * 100L / size).toInt().coerceIn(0, 100)
            }
        }
        UploadNotifications.showProgress(context, progress, percent)
    }
}
