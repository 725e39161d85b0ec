package model

/**
 * An upload failure that ends the whole queue run.
 */
open class UploadError(message: String) : Exception(message)
