package uploaditems

/**
 * A queued upload of a single file: the local file (path), the folder it goes to (parentPath) and
 * that folder's link path (name).
 */
sealed class QueuedFileItem : UploadItem() {
    abstract val path: String
    abstract val parentPath: String
    abstract val name: String?
}
