package uploaditems

/**
 * A local file or content URI to upload; extras holds the salt of an interrupted upload so that it
 * resumes, or null for a fresh one.
 */
data class UploadFileItem @JvmOverloads constructor(
    override val path: String,
    override val parentPath: String,
    override val name: String?,
    val extras: String?,
    override val timestamp: Long = System.currentTimeMillis(),
) : QueuedFileItem()
