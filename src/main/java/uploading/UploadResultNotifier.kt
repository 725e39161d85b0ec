package uploading

import android.content.Context
import progress.UploadNotifications
import uploads.UploadProgressItem

/**
 * Shows the outcome of an upload run once it has ended.
 */
class UploadResultNotifier(private val context: Context) {
    fun show(result: UploadProgressItem) {
        UploadNotifications.showResult(context, result)
    }
}
