package net.evvotec.sync.services.upload

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import uploading.UploadJob
import uploading.UploadResultNotifier

internal class DoWorkCoroutine(
    private val queueManager: UploadQueueManager,
    private val worker: UploadingFilesWorker,
    private val uploadQueue: UploadJob,
    private val resultNotifier: UploadResultNotifier,
) {
    /**
     * Starts the observers in the caller's scope, runs the upload, reports its outcome, then stops
     * every observer before returning.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Observers are launched before the upload so no progress, count or done emission is
        // missed while it runs.
        val chunkProgressJob = queueManager.observeProgress().launchIn(coroutineScope)
        val countJob = queueManager.countFlow
            .onEach { count -> LOGGER.debug(count.toString()) }
            .launchIn(coroutineScope)
        val pendingFlow = queueManager.pendingFlow
            .onEach { pending -> uploadQueue.updatePending(pending) }
            .launchIn(coroutineScope)
        // The result is forwarded to the worker before the null filter, so null states still reach
        // it.
        val combinedJob = queueManager.combinedState
            .onEach { result -> worker.updateProgress(uploadQueue, result) }
            .filter { it != null }
            .flowOn(Dispatchers.Main)
            .launchIn(coroutineScope)
        val eventsFlow = queueManager.eventsFlow
            .onEach { event -> LOGGER.debug(event.toString()) }
            .flowOn(Dispatchers.Main)
            .launchIn(coroutineScope)
        val doneJob = queueManager.doneFlow
            .onEach { done -> worker.onUploadDone(queueManager, done) }
            .flowOn(Dispatchers.Main)
            .launchIn(coroutineScope)

        // The queue's end arrives as a CancellationException while this coroutine is still
        // active and is reported as success. A cancellation of this coroutine, like any other
        // failure, is reported as canceled, and the cancellation itself is passed on.
        try {
            try {
                withContext(Dispatchers.IO) {
                    queueManager.runUpload(worker, uploadQueue)
                }
            } finally {
                // The progress stops before the outcome is told, so that no late update shows it
                // again after it.
                pendingFlow.cancelAndJoin()
                combinedJob.cancelAndJoin()
            }
            worker.sendSuccessResult(queueManager)
        } catch (e: CancellationException) {
            if (currentCoroutineContext().isActive) {
                worker.sendSuccessResult(queueManager)
            } else {
                worker.sendCanceledResult(queueManager)
                throw e
            }
        } catch (e: Throwable) {
            worker.sendCanceledResult(queueManager)
        }
        // Runs after whichever result was sent, so the outcome is shown even when the upload
        // threw.
        worker.showUploadingResult(queueManager, resultNotifier)

        // The observed flows never complete on their own, so they are stopped here
        // Each cancelAndJoin waits until that collector has stopped before the next is cancelled.
        countJob.cancelAndJoin()
        eventsFlow.cancelAndJoin()
        chunkProgressJob.cancelAndJoin()
        doneJob.cancelAndJoin()
    }

    companion object {
        private val LOGGER = getLogger<DoWorkCoroutine>()
    }
}
