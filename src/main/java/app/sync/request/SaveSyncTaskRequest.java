/*
 * Sends nothing to the server: it copies the sync item's offline, pending and state flags into
 * SyncCache under the item's path and reports code 0.
 */
package app.sync.request;

import sync.cache.SyncCache;
import app.sync.model.SyncItem;
import results.TaskResult;
import storage.model.OfflineState;

public final class SaveSyncTaskRequest extends ApiRequest {
    private final SyncItem syncTask;

    public SaveSyncTaskRequest(SyncItem syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public final int getResultCode() {
        return 25;
    }

    @Override
    public final TaskResult execute() {
        SyncItem task = syncTask;
        OfflineState state = task.getFlags();
        task.getKey();
        state.isOffline();
        SyncCache.getInstance().updateState(task.getPath(), state.isOffline(), state.isPending(), state.getState());
        return new TaskResult(0);
    }
}
