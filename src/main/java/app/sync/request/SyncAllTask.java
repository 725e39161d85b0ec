/*
 * Syncs every item under the offline root in the sync cache, then the root itself. Each folder is
 * first fetched with FolderFetchTask. On code 15 the item and, for folders, its cached descendants
 * are removed and the loop moves on; otherwise the folder is synced with ItemSyncTask. A result
 * accepted by ApiRequest.isRecoverable is returned at once, and a cancel returns code 18. After
 * the loop the result of a SyncFolderTask on the root path is returned. Each request reads the
 * access token from SyncPrefs afresh.
 */
package app.sync.request;

import java.util.List;

import androidx.core.util.SyncPrefs;
import app.sync.model.SyncItem;
import net.evvotec.sync.services.RequestExecutorService;
import paths.PathUtils;
import results.TaskResult;
import sync.cache.SyncCache;

public final class SyncAllTask extends ApiRequest
{
    /**
     * Only the request in progress is kept, so cancel reaches the current child and the flag stops
     * the rest.
     */
    private ApiRequest pendingRequest = null;

    @Override
    public final void cancel()
    {
        cancelled = true;
        if (pendingRequest != null) pendingRequest.cancel();
    }

    @Override
    public final int getResultCode()
    {
        return 42;
    }

    @Override
    public final TaskResult execute()
    {
        TaskResult result;
        if (cancelled) return new TaskResult(18);

        // root items from the cache
        final List<SyncItem> items = SyncCache.getInstance().getItems(PathUtils.getOfflineRoot());
        if (items != null)
        {
            for (final SyncItem item : items)
            {
                // Starts at code 0 for each item, so that non-folder items, which make no
                // request, pass the checks below unchanged.
                result = new TaskResult(0);
                if (item.isFolder())
                {
                    pendingRequest = new FolderFetchTask(SyncPrefs.getAccessToken(), item.getKey());
                    result = RequestExecutorService.executeRequest(pendingRequest);
                }
                if (ApiRequest.isRecoverable(result)) return result;
                if (cancelled) return new TaskResult(18);

                if (result.getCode() == 15)
                {
                    // drop the item from the cache
                    SyncCache.getInstance().removeItem(PathUtils.getOfflineRoot(), item);
                    // The item is removed from both the root listing and its parent listing, which
                    // are different entries when the parent is not the root.
                    if (item.isFolder()) SyncCache.getInstance().removeMatching(item.getPath());
                    SyncCache.getInstance().removeItem(PathUtils.getParentPath(item.getPath()), item);
                    continue;
                }

                // sync the folder recursively
                if (item.isFolder())
                {
                    pendingRequest = new ItemSyncTask(SyncPrefs.getAccessToken(), item.getKey(), item.getPath());
                    result = RequestExecutorService.executeRequest(pendingRequest);
                }
                if (ApiRequest.isRecoverable(result)) return result;
                if (cancelled) return new TaskResult(18);
            }
        }

        final String rootPath = PathUtils.getOfflineRoot();
        pendingRequest = new SyncFolderTask(SyncPrefs.getAccessToken(), rootPath, rootPath);
        result = RequestExecutorService.executeRequest(pendingRequest);
        return result;
    }
}
