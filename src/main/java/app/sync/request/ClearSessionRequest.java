/*
 * Local request that sends nothing over the network: it rebuilds the sync database cache and
 * always reports code 0.
 */
package app.sync.request;

import app.sync.db.SyncDatabaseHelper;

import results.TaskResult;

public final class ClearSessionRequest extends ApiRequest {
    @Override
    public final int getResultCode() {
        return 23;
    }

    @Override
    public final TaskResult execute() {
        SyncDatabaseHelper.rebuildCache();
        return new TaskResult(0);
    }
}
