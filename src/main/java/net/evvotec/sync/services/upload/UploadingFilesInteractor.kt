package net.evvotec.sync.services.upload

import android.util.Log
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import uploading.UploadJob

/**
 * Runs the queue until it is empty: each item is uploaded in turn, and an error that ends the run
 * is handed to the worker.
 */
internal suspend fun UploadQueueManager.runUpload(worker: UploadingFilesWorker, uploadQueue: UploadJob) {
    coroutineScope {
        EnqueueUploadsRunner(this@runUpload) { error ->
            HandleUploadingErrorCoroutine(worker, uploadQueue)()
            SendErrorResultCoroutine(error, worker, this@runUpload, uploadQueue)()
        }
    }
}

/**
 * Ends the run after an error: the queue is emptied and the running upload cancelled; saveRecords
 * keeps the unfinished uploads as records for a later run, otherwise all records are deleted.
 */
internal suspend fun UploadQueueManager.finishUpload(saveRecords: Boolean) {
    cancelAll(remove = !saveRecords)
}

internal suspend fun UploadQueueManager.cancelUploading(item: UploadingItem) {
    CancelUploadingCoroutine(item, this)()
}

internal suspend fun UploadQueueManager.cancelAll(remove: Boolean) {
    suspendCoroutineUninterceptedOrReturn<Unit> { UploadQueueManager.cancelAllUploads(this, remove, it) }
}

internal suspend fun UploadQueueManager.cancelSingle(uploadPath: String, fileName: String, beforeTimeInMillis: Long) {
    suspendCoroutineUninterceptedOrReturn<Unit> { UploadQueueManager.cancelFileUpload(this, uploadPath, fileName, beforeTimeInMillis, it) }
}

internal suspend fun UploadQueueManager.cancelByType(kclass: KClass<*>, beforeTimeInMillis: Long) {
    suspendCoroutineUninterceptedOrReturn<Unit> { UploadQueueManager.cancelUploadsOfType(this, kclass, beforeTimeInMillis, it) }
}

internal suspend fun UploadQueueManager.cancelChildren(parentUploadPath: String, beforeTimeInMillis: Long) {
    suspendCoroutineUninterceptedOrReturn<Unit> { UploadQueueManager.cancelUploadsInFolder(this, parentUploadPath, beforeTimeInMillis, it) }
}

internal fun ActiveUpload.copy(job: Job?): ActiveUpload = ActiveUpload.copy(this, job, null, null, 6)

/**
 * Debug output of the upload classes, tagged with the class name.
 */
class UploadLogger(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }
}

internal inline fun <reified T> getLogger(): UploadLogger = UploadLogger(T::class.java.simpleName)
