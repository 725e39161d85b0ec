/*
 * Runs one API request on the thread that calls run and reports its progress to an optional
 * ResultReceiver. The receiver gets code 1 with an empty bundle before the request starts, then
 * code 2 with the response stored under "EXTRA_RESPONSE". Afterwards periodic sync is stopped and
 * started again, and the task removes its id from the service's shared pending-request collection.
 * When that collection is left empty, the service is stopped.
 */
package net.evvotec.sync.services;

import android.os.Bundle;
import android.os.ResultReceiver;

import app.sync.request.ApiRequest;

import net.evvotec.sync.SyncAppManager;

final class ExecutorCompletionTask implements Runnable {
    ExecutorCompletionTask(final RequestExecutorService requestExecutorService, final int requestId, final ApiRequest apiRequest, final ResultReceiver resultReceiver) {
        this.service = requestExecutorService;
        this.requestId = requestId;
        this.request = apiRequest;
        this.receiver = resultReceiver;
    }

    @Override
    public final void run() {
        // The receiver is optional: with null the request still runs and the sync restart and
        // pending-request cleanup still happen.
        if (this.receiver != null) {
            this.receiver.send(1, Bundle.EMPTY);
        }
        final Bundle resultData = new Bundle();
        resultData.putSerializable("EXTRA_RESPONSE", RequestExecutorService.executeRequest(this.request));
        if (this.receiver != null) {
            this.receiver.send(2, resultData);
        }
        // Stopping before starting means each finished request restarts periodic sync with the
        // same 300000L argument.
        SyncAppManager.getInstance().stopPeriodicSync();
        SyncAppManager.getInstance().startPeriodicSync(300000L);
        // The removal and the emptiness check run under the collection's own lock, so they see one
        // consistent state of the pending requests.
        synchronized (RequestExecutorService.getPendingRequests()) {
            RequestExecutorService.getPendingRequests().remove(this.requestId);
            if (RequestExecutorService.getPendingRequests().size() == 0) {
                this.service.stopSelf();
            }
        }
    }

    private final ApiRequest request;

    private final ResultReceiver receiver;

    final RequestExecutorService service;

    private final int requestId;

    /**
     * Static accessor that gives ResultDeliveryTask access to the private request.
     */
    static ApiRequest getRequest(final ExecutorCompletionTask executorCompletionTask) {
        return executorCompletionTask.request;
    }
}
