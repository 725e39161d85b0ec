package uploaditems

import model.CancelledUpload

/**
 * The server refused the client (result 12, upgrade required, or 13, wipe requested), so the
 * remaining uploads are dropped.
 */
class CodedUploadException(val code: Int, message: String) : CancelledUpload(message)
