package model

/**
 * The upload failed with any other result; it counts as failed.
 */
object FatalError : UploadException()
