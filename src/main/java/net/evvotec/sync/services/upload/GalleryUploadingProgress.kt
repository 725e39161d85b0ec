package net.evvotec.sync.services.upload

/**
 * Progress of a camera upload run: files still to go, outcome counts and the paths of the file
 * being uploaded.
 */
data class GalleryUploadingProgress @JvmOverloads constructor(
    val remaining: Int,
    val uploaded: Int = 0,
    val failed: Int = 0,
    val canceled: Int = 0,
    val uploadPath: String? = null,
    val linkUploadPath: String? = null,
)
