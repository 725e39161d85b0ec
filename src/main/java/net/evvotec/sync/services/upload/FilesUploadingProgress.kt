package net.evvotec.sync.services.upload

/**
 * Outcome counts of the queued file uploads of one run.
 */
data class FilesUploadingProgress(
    val uploaded: Int,
    val failed: Int,
    val canceled: Int,
)
