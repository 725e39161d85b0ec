package uploads

/**
 * Counts of the current queue run and the paths of the file being uploaded.
 */
data class UploadProgressItem(
    val failed: Int,
    val uploaded: Int,
    val total: Int,
    val canceled: Int,
    val uploadPath: String?,
    val linkUploadPath: String?,
)
