package model

/**
 * An upload failure after which the remaining uploads are dropped rather than kept for later.
 */
open class CancelledUpload(message: String) : UploadError(message)
