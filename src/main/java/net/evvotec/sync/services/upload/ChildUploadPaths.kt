package net.evvotec.sync.services.upload

/**
 * Selects the uploads into parentUploadPath and its subfolders queued before beforeTimeInMillis.
 */
data class ChildUploadPaths(
    val parentUploadPath: String,
    val beforeTimeInMillis: Long,
) : UploadingItem
