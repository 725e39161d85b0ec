/*
 * Fetches one page of a folder listing from the server through a ListObjectsRequest built from the
 * stored access token, the folder, source folder, account and page. Requesting page 1 first
 * empties the cache's pending items for the source folder.
 */
package file.listing;

import sync.cache.SyncCache;
import app.sync.model.EmptyItem;
import net.evvotec.sync.services.RequestExecutorService;
import app.sync.request.ListObjectsRequest;
import results.TaskResult;

public final class FolderActionRequest extends BaseFolderRequest {
    private String sourceFolderId;

    public FolderActionRequest(String folderId, String sourceFolderId, String accountId) {
        super(folderId, accountId);
        this.sourceFolderId = sourceFolderId;
    }

    @Override
    public final TaskResult execute(String page) {
        // page must parse as an integer or parseInt throws; pending items are cleared only when
        // the cache has a list for this source folder.
        if (Integer.parseInt(page) == 1 && SyncCache.getInstance().getPendingItems(this.sourceFolderId) != null) {
            SyncCache.getInstance().getPendingItems(this.sourceFolderId).clear();
        }
        TaskResult result = RequestExecutorService.executeRequest(new ListObjectsRequest(androidx.core.util.SyncPrefs.getAccessToken(), this.folderId, this.sourceFolderId, this.accountId, page));
        // On result code 14 an EmptyItem is appended to the source folder's pending items, and the
        // result is still returned.
        if (result.getCode() == 14) {
            SyncCache.getInstance().getPendingItems(this.sourceFolderId).add(new EmptyItem());
        }
        return result;
    }
}
