/*
 * Walks the cached children of one folder. Each available folder child that is not in the
 * manager's listener list for that folder is refreshed with FolderContentsTask and then synced by
 * a nested ItemSyncTask. Non-folder children make no request. The walk stops early on a result
 * that ApiRequest.isRecoverable accepts, or with code 18 on cancellation, and otherwise ends with
 * code 0.
 */
package app.sync.request;

import java.util.List;

import app.sync.model.SyncItem;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.RequestExecutorService;
import results.TaskResult;
import sync.cache.SyncCache;

public final class ItemSyncTask extends ApiRequest
{
    /**
     * Holds the request currently running so cancel can reach it; each new child request replaces
     * it.
     */
    private ApiRequest pendingRequest = null;

    private final String token;
    private final String folderId;

    public ItemSyncTask(final String auth, final String userId, final String target)
    {
        token = auth;
        // folderId is the key for both the cache lookup and the listener lookup; nested calls pass
        // the child's path here.
        folderId = target;
    }

    @Override
    public final void cancel()
    {
        cancelled = true;
        if (pendingRequest != null) pendingRequest.cancel();
    }

    @Override
    public final int getResultCode()
    {
        return 41;
    }

    @Override
    public final TaskResult execute()
    {
        if (cancelled) return new TaskResult(18);

        final List<SyncItem> items = SyncCache.getInstance().getItems(folderId);
        final List<?> listeners = SyncAppManager.getInstance().getListeners(folderId);

        if (items != null && items.size() > 0)
        {
            for (final SyncItem item : items)
            {
                if (!item.isAvailable() || listeners != null && listeners.contains(item)) continue;
                TaskResult result = null;
                if (item.isFolder())
                {
                    // refresh the folder, then sync it recursively
                    pendingRequest = new FolderContentsTask(token, item.getKey(), item.getPath());
                    result = RequestExecutorService.executeRequest(pendingRequest);

                    if (ApiRequest.isRecoverable(result)) return result;
                    // Checked between the two requests, so a cancel during the refresh skips the
                    // nested sync.
                    if (cancelled) return new TaskResult(18);

                    pendingRequest = new ItemSyncTask(token, item.getKey(), item.getPath());
                    result = RequestExecutorService.executeRequest(pendingRequest);
                }
                if (ApiRequest.isRecoverable(result)) return result;
                if (cancelled) return new TaskResult(18);
            }
        }

        return new TaskResult(0);
    }
}
