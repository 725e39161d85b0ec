/*
 * Deletes a batch of files and folders one at a time, each through its own DeleteItemTask run by
 * the request executor, and clears each successful item from the sync cache. Codes 12 and 13 stop
 * the batch and are returned as is; any other failure is counted and the loop carries on. The
 * batch ends with a CountResult of failed items, which is zero for an empty list.
 */
package app.sync.request;

import java.util.ArrayList;
import java.util.List;

import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import net.evvotec.sync.services.RequestExecutorService;
import paths.PathUtils;
import results.CountResult;
import results.TaskResult;
import sync.cache.SyncCache;

public final class DeleteItemsTask extends ApiRequest
{
    private final String token;
    private final List<SyncItem> items;

    public DeleteItemsTask(final String auth, final ArrayList<SyncItem> list)
    {
        token = auth;
        items = list;
    }
    // handles a single deletion
    public DeleteItemsTask(final String auth, final String key, final String path, final boolean isFile)
    {
        token = auth;
        items = new ArrayList<>();
        // Zero sizes and empty trailing text are enough here, since execute only reads the key,
        // the path and the file or folder kind.
        if (isFile) items.add(new FileItem(0, 0, key, path, ""));
        else items.add(new FolderItem(key, path, ""));
    }

    @Override
    public final int getResultCode()
    {
        return 17;
    }
    @Override
    public final TaskResult execute()
    {
        TaskResult result = null;
        int failCount = 0;
        for (final SyncItem item : items)
        {
            final String type = item.isFile() ? "file" : "folder";
            // Cached upload data is dropped before the request, so it is gone even when the
            // deletion then fails.
            if (item.isFile()) app.files.FileUtils.removeCachedUpload(item.getKey());

            final DeleteItemTask request = new DeleteItemTask(token, item.getKey(), item.getPath(), type);
            result = RequestExecutorService.executeRequest(request);
            switch (result.getCode())
            {
                case 0: // success
                    // Folders first clear every cached entry matching their path; then the item's
                    // state is reset and it leaves its parent's listing.
                    if (item.isFolder()) SyncCache.getInstance().removeMatching(item.getPath());
                    SyncCache.getInstance().updateState(item.getPath(), false, false, 0);
                    SyncCache.getInstance().removeItem(PathUtils.getParentPath(item.getPath()), item);
                    break;
                case 12:
                case 13:
                    return result;
                default:
                    ++failCount;
            }
        }
        return new CountResult(failCount);
    }
}
