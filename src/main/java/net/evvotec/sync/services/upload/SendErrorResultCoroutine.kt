/*
 * Handles a failed run by re-enqueuing the worker when permitted, then enqueuing uploads again for
 * the given error.
 */
package net.evvotec.sync.services.upload

import model.UploadError
import uploading.UploadJob

internal class SendErrorResultCoroutine(
    private val uploadError: UploadError,
    private val worker: UploadingFilesWorker,
    private val queueManager: UploadQueueManager,
    private val uploadQueue: UploadJob,
) {
    suspend operator fun invoke() {
        worker.enqueueIfPermitted(queueManager)
        worker.enqueueUploads(uploadError, uploadQueue)
    }
}
