/*
 * Receives the outcome of a structure request and hands the TaskResult back to its
 * StructureManager. It passes along the document id and request id captured at construction, so
 * the manager can tell which request completed.
 */
package net.evvotec.sync.documentprovider;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import structure.StructureManager;
import results.TaskResult;

public class StructureManager$StructureResultReceiver
extends ResultReceiver {
    final StructureManager manager;
    private final String documentId;
    private final int requestId;

    public StructureManager$StructureResultReceiver(StructureManager structureManager, Handler handler, String string, int n) {
        // If the handler is non-null, ResultReceiver posts onReceiveResult to it, which decides
        // the thread the callback runs on.
        super(handler);
        this.manager = structureManager;
        this.documentId = string;
        this.requestId = n;
    }

    @Override
    protected final void onReceiveResult(int n, Bundle bundle) {
        int n2 = StructureManager.STATUS_OK;
        // Only result code 2 is forwarded, and the bundle must then hold a serializable TaskResult
        // under EXTRA_RESPONSE. All other codes are dropped.
        if (n == 2) {
            TaskResult taskResult = (TaskResult)bundle.getSerializable("EXTRA_RESPONSE");
            StructureManager structureManager = this.manager;
            String string = this.documentId;
            int n3 = this.requestId;
            structureManager.onStructureResult(taskResult, string, n3);
        }
    }
}
