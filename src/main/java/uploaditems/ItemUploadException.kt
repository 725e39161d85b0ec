package uploaditems

import model.UploadError

/**
 * The upload of item stopped without a connection (result 6); the item is kept for a later run.
 */
class ItemUploadException(message: String, val item: UploadItem) : UploadError(message)
