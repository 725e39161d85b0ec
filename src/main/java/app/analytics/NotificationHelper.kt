/*
 * Builds, posts and cancels the app's status-bar notifications and defines the two channels they
 * use: a quiet low-importance "Files" channel and a "Share" channel with default importance.
 * createNotificationChannels2 has to run before anything is posted to those channel ids on Android
 * 8 and later, or the system drops the notifications. The build* methods only return Notification
 * objects for the caller to post. handlePushMessage turns one kind of push payload into a share
 * notification and posts it itself.
 */
package app.analytics

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.intermedia.gdprlibrary.GdprDialog
import logging.AnalyticsLogger
import crash.CrashLogger
import net.serverdata.sharesync.ui.R
import net.evvotec.sync.SyncAppManager
import net.evvotec.sync.ui.LoginActivity
import config.AppConfig

object NotificationHelper : CrashLogger  {

    /** The action of a share notification's intent: the main screen opens the activity feed. */
    const val ACTION_ACTIVITY_FEED = "net.intermedia.securisync.ui.ACTION_ACTIVITY_FEED"

    /**
     * Posted notifications are removed by id, so this only clears one that was posted elsewhere
     * under id 4 through the app context's NotificationManager.
     */
    @JvmStatic
    fun cancelAlertNotification() {
        val nm = SyncAppManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(4)
    }

    /**
     * Id 1 is also the id handlePushMessage posts its share notification under, so this call
     * removes that notification too if it is showing.
     */
    @JvmStatic
    fun cancelSyncNotification() {
        val nm = SyncAppManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(1)
    }

    /**
     * Lower bound is checked first, so with min above max the result is min: clampFloat(5f, 8f,
     * 3f) gives 8f, while clampFloat(12f, 0f, 10f) gives 10f.
     */
    @JvmStatic
    fun clampFloat(value: Float, min: Float, max: Float) = when {
        value < min -> min
        value > max -> max
        else -> value
    }

    /**
     * Same ordering as clampFloat: clampInt(-3, 0, 10) gives 0, clampInt(7, 0, 10) stays 7.
     */
    @JvmStatic
    fun clampInt(value: Int, min: Int, max: Int) = when {
        value < min -> min
        value > max -> max
        else -> value
    }

    /**
     * For the "Files" call (IMPORTANCE_LOW, silent) this gives no vibration, no badge and no
     * sound. For "Share" (IMPORTANCE_DEFAULT, not silent) vibration and badge are on and the
     * default sound is kept.
     */
    private fun createNotificationChannel(
            context: Context,
            channelId: String,
            channelNameResId: Int,
            importance: Int,
            silent: Boolean): NotificationChannel {
        val channelName = context.getString(channelNameResId)
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.enableLights(true)
        channel.enableVibration(importance >= NotificationManager.IMPORTANCE_DEFAULT && !silent)
        channel.setShowBadge(!silent)
        if (silent) {
            channel.setSound(null, null)
        }
        return channel
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every caller shares one PendingIntent for this
     * plain login intent. Android requires the immutability flag to be stated explicitly on newer
     * API levels.
     */
    private fun createLoginPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, LoginActivity::class.java)
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * BigTextStyle lets the full message show when the notification is expanded, not just the
     * one-line content text.
     */
    private fun buildNotification(
            context: Context, channelId: String, title: String, message: String,
            pendingIntent: PendingIntent?): Notification {
        val builder = NotificationCompat.Builder(context, channelId)
        builder
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        return builder.build()
    }

    /**
     * Unlike the other builders, this sets no BigTextStyle, so a long cancellation message stays
     * on a single line.
     */
    @JvmStatic
    fun buildSyncCancelledNotification(): Notification {
        val context = SyncAppManager.getAppContext()
        val title = context.getString(R.string.app_name)
        val message = context.getString(R.string.notification_label_gallery_sync_cancelled)
        val pendingIntent = createLoginPendingIntent(context)
        return NotificationCompat.Builder(context, "Files")
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .build()
    }

    /**
     * Tapping the body opens the login screen. The caller's pendingIntent is wired only to the
     * cancel-all action button, and icon 0 gives that button no icon.
     */
    @JvmStatic
    fun buildUploadStartedNotification(pendingIntent: PendingIntent?): Notification {
        val context = SyncAppManager.getAppContext()
        val title = context.getString(R.string.app_name)
        val message = context.getString(R.string.upload_started_message)

        val builder = NotificationCompat.Builder(context,
                "Files")
                .setAutoCancel(true)
                .setContentIntent(createLoginPendingIntent(context))
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .addAction(0,
                        context.getString(R.string.notification_button_cancel_all), pendingIntent)
                .build()
        return builder
    }

    /**
     * The resource id is resolved against the app context, so it must refer to a string resource.
     */
    @JvmStatic
    fun buildMessageNotification(messageResId: Int): Notification {
        val context = SyncAppManager.getAppContext()
        val title = context.getString(R.string.app_name)
        val message = context.getString(messageResId)
        val pendingIntent = createLoginPendingIntent(context)

        return buildNotification(context, "Files",
                title, message, pendingIntent)
    }

    @JvmStatic
    fun isFeatureEnabled(): Boolean {
        return AppConfig.isFeatureEnabled()
    }

    /**
     * The keys are the bundle argument names the dialog reads. Both URLs and the flags are passed
     * through unchanged.
     */
    @JvmStatic
    fun createGdprDialog(
            licenseAgreementUrl: String,
            privacyPolicyUrl: String,
            appName: String,
            useDetailedExplanation: Boolean,
            openInApp: Boolean): GdprDialog {
        val args = Bundle()
        args.putString("arg_license_agreement_url", licenseAgreementUrl)
        args.putString("arg_privacy_policy_url", privacyPolicyUrl)
        args.putString("arg_app_name", appName)
        args.putBoolean("arg_detailed_explanation", useDetailedExplanation)
        args.putBoolean("arg_in_app_viewer", openInApp)
        return GdprDialog().apply { arguments = args }
    }

    /**
     * Only an action of "created" with a type of "permission" posts anything, and both fields are
     * compared null-safely. For example, {action=created, type=permission,
     * grantor_display_name=Ann, folder_name=Docs} posts one notification. The same map without
     * folder_name posts nothing.
     */
    @JvmStatic
    fun handlePushMessage(data: Map<String, String?>) {
        val context = SyncAppManager.getAppContext()
        var action: String? = null
        var type: String? = null
        var title: String? = null
        var message: String? = null
        var shareNotification = false

        action = data["action"]
        type = data["type"]

        if (TextUtils.equals(action, "created") && TextUtils.equals(type, "permission")) {
            title = context.getString(R.string.app_name)

            val grantorName = data["grantor_display_name"]
            val folderName = data["folder_name"]
            // A missing or empty name leaves message null, which turns shareNotification false, so
            // no half-filled text is shown.
            if (!TextUtils.isEmpty(grantorName) && !TextUtils.isEmpty(folderName)) {
                message = context.getString(R.string.new_share_notification_text, grantorName, folderName)
            }

            shareNotification = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)
        }

        if (shareNotification) {
            val mainActivityIntent = Intent(context, LoginActivity::class.java)
            // The action distinguishes this intent from the plain login intent, and request code 1
            // keeps its PendingIntent separate from the code-0 one.
            mainActivityIntent.action = ACTION_ACTIVITY_FEED

            val contentIntent = PendingIntent.getActivity(context, 1, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val n = NotificationCompat.Builder(context, "Share")
            n.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1, n.build())
        }
    }

    /**
     * Registering a channel id that already exists does not reset importance or sound the user may
     * have changed; only the name is refreshed.
     */
    @JvmStatic
    fun createNotificationChannels2(context: Context) {
        val channels = ArrayList<NotificationChannel>()
        channels.add(createNotificationChannel(context, "Files",
                R.string.notification_channel_files_title, NotificationManager.IMPORTANCE_LOW, true))
        channels.add(createNotificationChannel(context, "Share",
                R.string.notification_channel_share_title, NotificationManager.IMPORTANCE_DEFAULT, false))

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannels(channels)
    }

    /**
     * The bundle is ignored; the only effect is a debug log line.
     */
    override fun logCrashEvent(tmbBundle: Bundle?) {
        AnalyticsLogger.getLogger().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
    }
}
