package net.evvotec.sync.services.upload

import net.evvotec.sync.util.broadcasts.FileUploadReceiver

internal class SendCanceledResultCoroutine(
    private val worker: UploadingFilesWorker,
    private val queueManager: UploadQueueManager,
) {
    /**
     * Re-enqueues when permitted, then broadcasts that the run ended with no response, which
     * reloads the page, and that the upload was canceled.
     */
    suspend operator fun invoke() {
        worker.enqueueIfPermitted(queueManager)
        FileUploadReceiver.sendUploadNoResponse()
        FileUploadReceiver.sendUploadPaused()
    }
}
