/*
 * Runs a single config refresh in the background through WorkManager. enqueueCheck schedules an
 * expedited one-time request, doWork fetches the updated config on the IO dispatcher, and
 * getForegroundInfo supplies the notification used when the work has to run as a foreground task.
 */
package net.evvotec.sync.services

import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.serverdata.sharesync.ui.R
import net.evvotec.sync.SyncAppManager

class ConfigCheckerWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            SyncAppManager.getAppContext().getUpdatedConfig()
        }
        // Success is returned once the fetch returns; nothing the fetch yields is checked.
        return Result.success()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val context = SyncAppManager.getAppContext()
        val notificationBuilder = NotificationCompat.Builder(context, "Files")

        notificationBuilder
            .setAutoCancel(true)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.progress_dialog_text))
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)

        return ForegroundInfo(3000, notificationBuilder.build(), 0)
    }

    companion object {
        @JvmStatic
        fun enqueueCheck(context: FragmentActivity) {
            // Falls back to ordinary work when the expedited quota is used up; each call enqueues
            // a new, non-unique request, so repeated calls queue repeated checks.
            val workRequest = OneTimeWorkRequestBuilder<ConfigCheckerWorker>().setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build()

            WorkManager.getInstance(context)
                .enqueue(listOf(workRequest))
        }
    }
}
