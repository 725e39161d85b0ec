package net.evvotec.sync.services.upload

/**
 * An event sent to the upload queue through UploadQueueManager.getEventFlow(), mostly a selection
 * of uploads to cancel.
 */
interface UploadingItem
