/*
 * Flattens each uploads list into single items for a collector that uploads one at a time; the
 * state flow never completes, so collection ends only when the collector throws.
 */
package net.evvotec.sync.services.upload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import model.UploadError

internal suspend fun CoroutineScope.EnqueueUploadsRunner(
    uploadQueue: UploadQueueManager,
    uploader: suspend (error: UploadError) -> Unit
) {
    UploadQueueManager
        .getUploadsFlow()
        .onEach {
            // evaluated for diagnostics only
            "$it"
        }
        .transform { emitAll(flowOf(*it.toTypedArray())) }
        .collect(
            UploadingFilesCollector(this, uploadQueue, uploader)
        )
}
