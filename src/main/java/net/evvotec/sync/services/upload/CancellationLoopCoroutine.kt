/*
 * Acts as a suspend function over upload items that cancels each item through the queue manager.
 */
package net.evvotec.sync.services.upload

internal class CancellationLoopCoroutine(
    private val queueManager: UploadQueueManager,
) : suspend (UploadingItem) -> Unit {
    override suspend operator fun invoke(item: UploadingItem) {
        // The item is logged before and after cancelUploading, so the two lines bracket the
        // cancellation.
        UploadQueueManager.LOGGER.debug(item.toString())
        queueManager.cancelUploading(item)
        UploadQueueManager.LOGGER.debug(item.toString())
    }
}
