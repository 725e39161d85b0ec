/*
 * Turns one cancellation request into the matching cancel call on the queue manager, chosen by the
 * kind of request.
 */
package net.evvotec.sync.services.upload

internal class CancelUploadingCoroutine(
    private val uploadingItem: UploadingItem,
    private val queueManager: UploadQueueManager,
) {
    suspend operator fun invoke() {
        // A DefaultUploadFilter cancels and removes everything; the other kinds pass their path or
        // type along with beforeTimeInMillis.
        when (val item = uploadingItem) {
            is DefaultUploadFilter -> queueManager.cancelAll(remove = true)
            is SingleUploadPaths -> queueManager.cancelSingle(item.uploadPath, item.fileName, item.beforeTimeInMillis)
            is TypeBeforeFilter -> queueManager.cancelByType(item.kclass, item.beforeTimeInMillis)
            is ChildUploadPaths -> queueManager.cancelChildren(item.parentUploadPath, item.beforeTimeInMillis)
        }
    }
}
