/*
 * Chooses the upload job's power handling from the device's power-save state, which is read
 * through the worker's application context.
 */
package net.evvotec.sync.services.upload

import android.content.Context
import android.os.PowerManager
import uploading.UploadJob

internal class HandleUploadingErrorCoroutine(
    private val worker: UploadingFilesWorker,
    private val uploadQueue: UploadJob,
) {
    suspend operator fun invoke() {
        val context = worker.applicationContext
        val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The state is read once per call, so a later change needs another call.
        if (powerManager.isPowerSaveMode) {
            uploadQueue.onPowerSaveMode()
        } else {
            uploadQueue.onNormalPowerMode()
        }
    }
}
