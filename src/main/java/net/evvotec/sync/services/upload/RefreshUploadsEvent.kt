package net.evvotec.sync.services.upload

/**
 * Asks for the upload state to be shown again; it cancels nothing.
 */
object RefreshUploadsEvent : UploadingItem
