package uploaditems

/**
 * Text content uploaded as the file fileName; it is written to app storage before the upload.
 */
data class GalleryUploadItem @JvmOverloads constructor(
    val fileName: String,
    val content: String,
    override val parentPath: String,
    override val name: String?,
    override val timestamp: Long = System.currentTimeMillis(),
) : QueuedFileItem() {
    override val path: String
        get() = fileName
}
