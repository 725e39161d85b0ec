package model

/**
 * A failure of one item; the queue goes on with the next one.
 */
sealed class UploadException : Exception()
