package progress

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import net.serverdata.sharesync.ui.R
import uploads.UploadProgressItem

/**
 * The notification of the upload queue: progress while it runs, the outcome when files failed.
 */
object UploadNotifications {
    /**
     * Ids stay distinct from each other and from the download notification's 2, so none replaces
     * another.
     */
    private const val NOTIFICATION_ID = 1
    private const val ALERT_NOTIFICATION_ID = 4

    /**
     * Shows the counts of the run; percent is the progress of the file being uploaded, or -1 when
     * it is not known.
     */
    fun showProgress(context: Context, progress: UploadProgressItem, percent: Int) {
        // progress.total counts the files still waiting, so done plus total is the whole run.
        val done = progress.uploaded + progress.failed + progress.canceled
        val total = done + progress.total
        // Shows the file in progress, capped at total: 3 done of 5 shows "4 of 5", and 5 done
        // shows "5 of 5", not 6.
        val message = context.getString(R.string.upload_status_text, minOf(done + 1, total), total)
        val builder = NotificationCompat.Builder(context, "Files")
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        // A negative percent shows an indeterminate bar.
        if (percent >= 0) {
            builder.setProgress(100, percent, false)
        } else {
            builder.setProgress(0, 0, true)
        }
        notify(context, builder.build())
    }

    /**
     * Replaces the progress with the outcome when some files failed, and removes it otherwise.
     */
    fun showResult(context: Context, progress: UploadProgressItem) {
        // Without failures the progress notification is simply removed.
        if (progress.failed == 0) {
            cancel(context)
            return
        }
        // Same total as in showProgress.
        val total = progress.uploaded + progress.failed + progress.canceled + progress.total
        val message = context.getString(R.string.upload_status_error_text, progress.uploaded, total)
        // Posted under the progress id so it replaces the bar. Auto-cancel removes it when tapped.
        notify(context, NotificationCompat.Builder(context, "Files")
            .setAutoCancel(true)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .build())
    }

    private fun cancel(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(NOTIFICATION_ID)
    }

    /**
     * The alert that a camera upload was cancelled; NotificationHelper.cancelAlertNotification
     * removes it.
     */
    fun showAlert(context: Context, notification: Notification) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Its own id keeps progress updates from replacing the alert.
        nm.notify(ALERT_NOTIFICATION_ID, notification)
    }

    private fun notify(context: Context, notification: Notification) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, notification)
    }
}
