package net.evvotec.sync.services.upload

/**
 * Whether uploads are queued or one is running.
 */
fun hasUploadingItems(): Boolean =
    UploadQueueManager.getUploadsFlow().value.isNotEmpty() ||
        UploadQueueManager.activeUploadState.value.getIntention() != null
