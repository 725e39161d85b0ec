/*
 * Forwards one Unit upstream for every uploading item and drops the item itself.
 */
package net.evvotec.sync.services.upload

import kotlinx.coroutines.flow.FlowCollector

class UploadingFilesMapper(
    private val upstream: FlowCollector<Unit>
) : FlowCollector<UploadingItem> {

    override suspend fun emit(value: UploadingItem) {
        upstream.emit(Unit)
    }
}
