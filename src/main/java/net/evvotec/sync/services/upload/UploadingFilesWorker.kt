/*
 * Runs the upload queue as a WorkManager job and packs upload items into work input. doWork merges
 * its input items and items rebuilt from stored upload records into the flow that
 * UploadQueueManager holds, then drives the queue while a chunk upload coroutine runs beside it.
 * When an upload fails on an item, enqueueUploads stores or re-encodes that item and chains
 * another run under the unique work name. toData and readUploadItems are the two halves of the
 * input format: parallel string arrays for a file, two booleans for a camera run.
 */
package net.evvotec.sync.services.upload

import android.content.Context
import android.net.Uri
import androidx.core.util.SyncPrefs
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.analytics.DeviceCapabilities
import app.analytics.NotificationHelper
import app.files.FileUtils
import app.sync.db.SyncDatabaseHelper
import app.sync.request.AvailableNameRequest
import camera.CameraUploadController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.UploadError
import net.evvotec.sync.services.RequestExecutorService
import net.evvotec.sync.util.broadcasts.FileUploadReceiver
import paths.PathUtils
import progress.UploadNotifications
import results.NameResult
import storage.model.UploadingFileRecord
import uploaditems.GalleryDisabledItem
import uploaditems.ItemUploadException
import uploaditems.UploadFileItem
import uploaditems.UploadItem
import uploading.UploadJob
import uploading.UploadResultNotifier
import uploads.UploadProgressItem

/**
 * Uploads the queued files and camera media one at a time. It takes the items of its input and the
 * upload records left by an interrupted run, and ends when the queue is empty.
 */
class UploadingFilesWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val queueManager = UploadQueueManager()
        val uploadQueue = UploadJob(applicationContext)
        val resultNotifier = UploadResultNotifier(applicationContext)
        // Input items come first, then the restored records, so both reach the queue in this one
        // run.
        val items = readUploadItems(inputData) + restoreUploads()
        // update applies the append atomically, so items another caller appends at the same moment
        // are kept.
        UploadQueueManager.getUploadsFlow().update { it + items }
        // The check covers the whole flow, not just this run's items, so items already waiting
        // elsewhere still keep the run going.
        if (UploadQueueManager.getUploadsFlow().value.isEmpty()) {
            return Result.success()
        }
        coroutineScope {
            @Suppress("UNCHECKED_CAST")
            val chunkUploadingJob = launch(block = ChunkUploadCoroutine(null) as suspend CoroutineScope.() -> Unit)
            // The chunk upload job is launched before the queue is driven, so the two run side by
            // side within this scope.
            DoWorkCoroutine(queueManager, this@UploadingFilesWorker, uploadQueue, resultNotifier)(this)
            chunkUploadingJob.join()
        }
        // Success is returned even after failed uploads; those are handled by the retry runs that
        // enqueueUploads chains, not by the worker result.
        return Result.success()
    }

    internal fun updateProgress(uploadQueue: UploadJob, progress: UploadProgressItem?) {
        if (progress == null) {
            return
        }
        uploadQueue.updateProgress(progress)
        // The broadcast total is the sum of all four counts, for example uploaded 3, failed 1,
        // canceled 0 and total 6 are sent as 10 with 3 uploaded.
        val total = progress.uploaded + progress.failed + progress.canceled + progress.total
        FileUploadReceiver.sendUploadProgress(total, progress.uploaded, progress.uploadPath)
    }

    /**
     * A camera upload was cancelled: the user is told so.
     */
    internal fun onUploadDone(queueManager: UploadQueueManager, done: Any?) {
        UploadNotifications.showAlert(applicationContext, NotificationHelper.buildSyncCancelledNotification())
    }

    internal suspend fun sendSuccessResult(queueManager: UploadQueueManager) {
        SendSuccessResultCoroutine(this, queueManager)()
    }

    internal suspend fun sendCanceledResult(queueManager: UploadQueueManager) {
        SendCanceledResultCoroutine(this, queueManager)()
    }

    internal suspend fun showUploadingResult(queueManager: UploadQueueManager, resultNotifier: UploadResultNotifier) {
        ShowUploadingResultCoroutine(queueManager, resultNotifier)()
    }

    /**
     * Queues another run for the uploads kept as records, once the device is online.
     */
    internal fun enqueueIfPermitted(queueManager: UploadQueueManager) {
        if (SyncDatabaseHelper.getUploadRecords(false).isNotEmpty()) {
            // The run gets empty input because the pending uploads already exist as records, which
            // restoreUploads rebuilds when that run starts.
            enqueueRun(applicationContext, Data.EMPTY, UploadJob(applicationContext).retryConstraints())
        }
    }

    /**
     * After an upload stopped for want of a connection, the item is queued again for a run under
     * the queue's retry constraints; other errors leave nothing to queue.
     */
    internal fun enqueueUploads(error: UploadError, uploadQueue: UploadJob) {
        // Only an ItemUploadException carries the item that failed; any other error returns
        // without queuing anything.
        if (error !is ItemUploadException) {
            return
        }
        when (val item = error.item) {
            is UploadFileItem -> {
                // A missing name is stored as an empty string; the record outlives this run and is
                // turned back into an item by restoreUploads.
                SyncDatabaseHelper.insertUploadRecord(UploadingFileRecord(item.parentPath, item.name ?: "", item.path, item.extras))
                enqueueRun(applicationContext, Data.EMPTY, uploadQueue.retryConstraints())
            }
            is GalleryDisabledItem -> enqueueRun(applicationContext, toData(item), uploadQueue.retryConstraints(true))
            else -> {}
        }
    }

    /**
     * Each stored record becomes an UploadFileItem whose fields are filled from the record in this
     * positional order.
     */
    private fun restoreUploads(): List<UploadItem> =
        SyncDatabaseHelper.getUploadRecords(true).map {
            UploadFileItem(it.filePath, it.path, it.linkPath, it.salt)
        }

    companion object {
        /**
         * A single unique name, so every run queued through enqueueRun joins one chain.
         */
        private const val WORK_NAME = "net.evvotec.sync.job_uploading_files"
        private const val KEY_PATHS = "upload_paths"
        private const val KEY_PARENT_PATHS = "upload_parent_paths"
        private const val KEY_NAMES = "upload_names"
        private const val KEY_EXTRAS = "upload_extras"
        private const val KEY_CAMERA = "camera_upload"
        private const val KEY_CAMERA_REFRESH = "camera_upload_refresh"

        /**
         * Queues the upload of item: it joins the running queue, or starts the worker.
         */
        @JvmStatic
        fun enqueueUploadingFilesWork(context: Context, item: UploadItem) {
            // Each call enqueues a separate DelayUploadingFilesWorker request that carries only
            // this one item as its input.
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequestBuilder<DelayUploadingFilesWorker>()
                    .setInputData(toData(item))
                    .build()
            )
        }

        /**
         * Keep both: the file at path is uploaded as a copy named as the server gives a free name
         * in the folder, beside the file that has its name.
         */
        @JvmStatic
        fun enqueueUnderFreeName(context: Context, path: String, parentPath: String, linkPath: String) {
            // The coroutine keeps only the application context, not the caller's context.
            val appContext = context.applicationContext
            // Fire and forget: the call returns before the name lookup, and nothing keeps the
            // scope.
            CoroutineScope(Dispatchers.IO).launch {
                // A content uri is named by its display name and any other path by its file name;
                // if no name resolves, nothing is queued.
                val name = (if (path.startsWith("content://")) FileUtils.resolveDisplayName(appContext, Uri.parse(path)) else FileUtils.toFile(path)?.name)
                    ?: return@launch
                val result = RequestExecutorService.executeRequest(AvailableNameRequest(SyncPrefs.getAccessToken(), PathUtils.join(null, parentPath, name), "file"))
                // Any other result, including an error result, ends the launch without queuing.
                if (result is NameResult) {
                    val copy = FileUtils.getUploadCachePath(result.name)
                    // A failed copy is caught by runCatching, so nothing is queued and no
                    // exception escapes the coroutine.
                    runCatching { FileUtils.copyStreamToFile(FileUtils.openInputStream2(path), copy) }
                        .onSuccess { enqueueUploadingFilesWork(appContext, UploadFileItem(copy, parentPath, linkPath, null)) }
                }
            }
        }

        /**
         * Starts the camera upload again when it is switched on.
         */
        @JvmStatic
        fun enqueueIfPermitted(context: Context) {
            if (DeviceCapabilities.isAnimationEnabled()) {
                CameraUploadController.startCameraUpload(context, false)
            }
        }

        /**
         * The upload items a work input describes.
         */
        @JvmStatic
        fun readUploadItems(data: Data): List<UploadItem> {
            val items = ArrayList<UploadItem>()
            // The camera item is added first, so it comes before any file items in the list.
            if (data.getBoolean(KEY_CAMERA, false)) {
                items.add(GalleryDisabledItem(data.getBoolean(KEY_CAMERA_REFRESH, false)))
            }
            // Input without paths describes no files and yields only the camera item, or an empty
            // list.
            val paths = data.getStringArray(KEY_PATHS) ?: return items
            // When paths are present, the other three arrays must be present and at least as long
            // as paths, or the non-null assertions or the indexing throw.
            val parentPaths = data.getStringArray(KEY_PARENT_PATHS)!!
            val names = data.getStringArray(KEY_NAMES)!!
            val extras = data.getStringArray(KEY_EXTRAS)!!
            for (i in paths.indices) {
                // Names and extras may hold nulls, but paths and parent paths may not.
                items.add(UploadFileItem(paths[i]!!, parentPaths[i]!!, names[i], extras[i]))
            }
            return items
        }

        private fun toData(item: UploadItem): Data {
            val builder = Data.Builder()
            // Each Data describes one item: one-element arrays for a file, for example, or the
            // camera flag plus item.config, which readUploadItems turns back into a
            // GalleryDisabledItem with the same value. Other item types give empty input.
            when (item) {
                is UploadFileItem -> builder
                    .putStringArray(KEY_PATHS, arrayOf(item.path))
                    .putStringArray(KEY_PARENT_PATHS, arrayOf(item.parentPath))
                    .putStringArray(KEY_NAMES, arrayOf(item.name))
                    .putStringArray(KEY_EXTRAS, arrayOf(item.extras))
                is GalleryDisabledItem -> builder
                    .putBoolean(KEY_CAMERA, true)
                    .putBoolean(KEY_CAMERA_REFRESH, item.config)
                else -> {}
            }
            return builder.build()
        }

        /**
         * Appends a run after the current one, so that it starts once this one has ended.
         */
        private fun enqueueRun(context: Context, data: Data, constraints: Constraints) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<UploadingFilesWorker>()
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build()
            )
        }
    }
}
