/*
 * Posts, updates and removes one ongoing download-progress notification under a fixed id, so each
 * update replaces the previous one.
 */
package notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.files.FileUtils;
import net.evvotec.sync.ui.LoginActivity;
import net.serverdata.sharesync.ui.R;

/**
 * The notification that shows how far the running downloads are.
 */
public final class ProgressNotifier {
    /**
     * Fixed id shared by update and cancel; it must differ from the upload notification ids 1 and
     * 4.
     */
    private static final int NOTIFICATION_ID = 2;
    /**
     * Same channel id as the upload notifications.
     */
    private static final String CHANNEL_ID = "Files";

    private final Context context;
    private final NotificationManager notificationManager;

    public ProgressNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows count downloads of total bytes at progress percent; at 100 percent, or with nothing
     * left to download, the notification is removed.
     */
    public void update(int count, long total, int progress) {
        // For example, update(3, 0, 100) or update(0, 500, 40) removes the notification instead of
        // showing it.
        if (count == 0 || progress >= 100) {
            cancel();
            return;
        }
        // A total of zero or less uses the message without a size; update(2, 5000000, 40) shows
        // the formatted size and 40.
        String message = total > 0
                ? context.getString(R.string.download_progress_message, FileUtils.formatFileSize(total), progress)
                : context.getString(R.string.download_progress_message_no_size, progress);
        Intent intent = new Intent(context, LoginActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing keeps the user from swiping it away; only-alert-once keeps repeated updates
        // silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.download_progress_dialog_title))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes the notification; update calls it when downloads are done.
     */
    public void cancel() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
