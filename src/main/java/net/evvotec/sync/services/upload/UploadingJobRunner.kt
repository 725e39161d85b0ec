/*
 * Runs one upload and records how it ended: success bumps the uploaded count unless the item is a
 * GalleryDisabledItem, an UploadError goes to the callback before the upload is finished, and an
 * UploadException bumps the canceled or failed count. In every case the item then leaves the
 * uploads list.
 */
package net.evvotec.sync.services.upload

import kotlinx.coroutines.flow.update
import net.evvotec.sync.services.upload.UploadQueueManager
import model.UploadError
import uploaditems.UploadItem
import uploaditems.GalleryDisabledItem
import model.RetryableError
import model.FatalError
import model.CancelledUpload
import model.UploadException

internal suspend fun UploadingFilesCollector.UploadingJobRunner(
    queueManager: UploadQueueManager,
    uploadingItem: UploadItem,
    uploader: suspend (UploadError) -> Unit
) {
    try {
        UploadQueueManager.startUpload(queueManager, uploadingItem)
        if (uploadingItem !is GalleryDisabledItem) {
            UploadQueueManager.getProgressState(queueManager).update { uploadingFilesProgress ->
                uploadingFilesProgress.copy(uploaded = uploadingFilesProgress.uploaded + 1)
            }
        }
    } catch (error: UploadError) {
        uploader(error)
        // Passes false only when the error is a CancelledUpload.
        queueManager.finishUpload(error !is CancelledUpload)
    } catch (e: UploadException) {
        UploadQueueManager.getProgressState(queueManager).update { uploadingFilesProgress ->
            when (e) {
                RetryableError -> {
                    uploadingFilesProgress.copy(canceled = uploadingFilesProgress.canceled + 1)
                }
                FatalError -> {
                    uploadingFilesProgress.copy(failed = uploadingFilesProgress.failed + 1)
                }
            }
        }
        if (e is RetryableError) {
            queueManager.eventsFlow.tryEmit(Unit)
        }
    } finally {
        // Running in finally lets the collector see an empty queue and stop; every entry equal to
        // this item is dropped.
        UploadQueueManager.getUploadsFlow().update { uploads ->
            uploads.filter {
                it != uploadingItem
            }
        }
    }
}
