package model

/**
 * The upload was cancelled (result 18); it counts as canceled and may be queued again.
 */
object RetryableError : UploadException()
