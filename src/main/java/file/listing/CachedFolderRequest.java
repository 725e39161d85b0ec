/*
 * Rebuilds the cached listing of the source folder with no network call: execute gathers the
 * cache's items for the source folder and account, orders them folders first and stores them back
 * under the source folder id.
 */
package file.listing;

import java.util.ArrayList;

import sync.cache.SyncCache;
import results.TaskResult;

public final class CachedFolderRequest extends BaseFolderRequest {
    private String sourceFolderId;

    public CachedFolderRequest(String folderId, String sourceFolderId, String accountId) {
        super(folderId, accountId);
        this.sourceFolderId = sourceFolderId;
    }

    @Override
    public final TaskResult execute(String page) {
        // The folderId field and the page argument are not read; the listing always comes from the
        // source folder's cached items, and code 0 is returned on every call.
        ArrayList collectItems = SyncCache.getInstance().collectItems(this.sourceFolderId, this.accountId);
        SyncCache.getInstance().putNameItems(this.sourceFolderId, FileListUtils.sortFoldersFirst(collectItems));
        return new TaskResult(0);
    }
}
