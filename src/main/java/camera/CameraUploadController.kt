package camera

import android.content.Context
import net.evvotec.sync.services.upload.UploadingFilesWorker
import uploaditems.GalleryDisabledItem

/**
 * Starts a camera upload run; forceRefresh starts it again from the first media file.
 */
object CameraUploadController {
    @JvmStatic
    fun startCameraUpload(context: Context, forceRefresh: Boolean) {
        // The run is queued as worker work, with forceRefresh carried in a GalleryDisabledItem.
        UploadingFilesWorker.enqueueUploadingFilesWork(context, GalleryDisabledItem(forceRefresh))
    }
}
