/*
 * Uploads items strictly one after another: each item gets a lazily started job that is published
 * as the active upload, awaited, and then cleared. Once an upload leaves the queue empty, throwing
 * CancellationException stops the surrounding collection.
 */
package net.evvotec.sync.services.upload

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.UploadError
import uploaditems.UploadItem

internal class UploadingFilesCollector(
    private val scope: CoroutineScope,
    private val uploadQueue: UploadQueueManager,
    private val uploader: suspend (error: UploadError) -> Unit
) : FlowCollector<UploadItem> {

    override suspend fun emit(value: UploadItem) {
        // Lazy start keeps the job idle until join, so the active state holds it before any upload
        // work runs.
        val uploadingJob = scope.launch(start = CoroutineStart.LAZY) {
            UploadingJobRunner(uploadQueue, value, uploader)
        }
        UploadQueueManager.activeUploadState.update { it.copy(job = uploadingJob) }
        try {
            uploadingJob.join()
        } catch (e: CancellationException) {
            // a cancelled wait still resets the active job before cancellation propagates
            UploadQueueManager.activeUploadState.update { it.copy(job = null) }
            throw e
        }
        UploadQueueManager.activeUploadState.update { it.copy(job = null) }
        // The runner drops its item in finally, so an empty list means no uploads remain.
        if (UploadQueueManager.getUploadsFlow().value.isEmpty()) {
            throw CancellationException("Queue finished")
        }
    }
}
