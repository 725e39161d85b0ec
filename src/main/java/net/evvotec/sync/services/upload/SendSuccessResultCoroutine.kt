package net.evvotec.sync.services.upload

import net.evvotec.sync.util.broadcasts.FileUploadReceiver

internal class SendSuccessResultCoroutine(
    private val worker: UploadingFilesWorker,
    private val queueManager: UploadQueueManager,
) {
    /**
     * Re-enqueues when permitted, then broadcasts the run's response, which reloads the page, and
     * that the upload succeeded.
     */
    suspend operator fun invoke() {
        worker.enqueueIfPermitted(queueManager)
        FileUploadReceiver.sendUploadResponse(0)
        FileUploadReceiver.sendUploadCompleted()
    }
}
