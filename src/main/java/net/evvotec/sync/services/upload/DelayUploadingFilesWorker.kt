package net.evvotec.sync.services.upload

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelayUploadingFilesWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // While uploads are still in progress, the input is handed to the copy queue instead of
        // starting a second upload worker.
        if (hasUploadingItems()) {
            val data = inputData
            withContext(Dispatchers.IO) {
                UploadQueueManager.enqueueCopying(data)
            }
        } else {
            val context = applicationContext
            val data = inputData
            // An upload job that is already pending or running gets this input as a run after it,
            // so items queued at the same moment are all uploaded.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "net.evvotec.sync.job_uploading_files",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<UploadingFilesWorker>()
                    .setConstraints(Constraints.Builder().build())
                    .setInputData(data)
                    .build()
            )
        }
        return Result.success()
    }
}
