package net.evvotec.sync.services.upload

import kotlinx.coroutines.flow.firstOrNull
import uploading.UploadResultNotifier

internal class ShowUploadingResultCoroutine(
    private val queueManager: UploadQueueManager,
    private val resultNotifier: UploadResultNotifier,
) {
    suspend operator fun invoke() {
        // firstOrNull waits for the first emission; a null value or an empty flow shows nothing.
        queueManager.combinedState
            .firstOrNull()
            ?.let { result ->
                resultNotifier.show(result)
            }
    }
}
