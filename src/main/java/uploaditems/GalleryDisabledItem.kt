package uploaditems

/**
 * A camera upload run over the media store; config set restarts it from the first media file.
 */
data class GalleryDisabledItem @JvmOverloads constructor(
    val config: Boolean,
    override val timestamp: Long = System.currentTimeMillis(),
) : UploadItem()
