package structure;

import android.os.Handler;

import results.TaskResult;

/**
 * Receives the results of the structure and children requests started for a document id.
 */
public interface StructureManager {
    int STATUS_OK = 0;

    void onStructureResult(TaskResult taskResult, String documentUri, int structureType);

    /**
     * The receiver handed to RestClient.enqueueRequest; structureType 0 is the structure request,
     * 1 a children or search request.
     */
    class StructureResultReceiver extends net.evvotec.sync.documentprovider.StructureManager$StructureResultReceiver {
        public StructureResultReceiver(StructureManager structureManager, Handler handler, String documentUri, int structureType) {
            super(structureManager, handler, documentUri, structureType);
        }
    }
}
