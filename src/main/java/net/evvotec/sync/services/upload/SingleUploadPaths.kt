package net.evvotec.sync.services.upload

/**
 * Selects the upload of fileName into uploadPath queued before beforeTimeInMillis.
 */
data class SingleUploadPaths(
    val uploadPath: String,
    val fileName: String,
    val beforeTimeInMillis: Long,
) : UploadingItem
