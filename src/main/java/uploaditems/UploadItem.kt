package uploaditems

/**
 * One entry of the upload queue.
 */
sealed class UploadItem {
    /**
     * When the item was queued; a cancel made at or after this time covers it.
     */
    abstract val timestamp: Long
}
