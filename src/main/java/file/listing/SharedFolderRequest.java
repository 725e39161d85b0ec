/*
 * Builds the listing for the offline root folder from the cache alone: it gathers the root's
 * non-pending items, adds the collected items of each non-pending child folder, orders the whole
 * list folders first and stores it under the root id. The page argument is not read, and the
 * result code is always 0.
 */
package file.listing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sync.cache.SyncCache;
import app.sync.model.SyncItem;
import paths.PathUtils;
import results.TaskResult;

public final class SharedFolderRequest extends BaseFolderRequest {
    public SharedFolderRequest(String accountId) {
        // Only the account varies; the folder id is always the offline root path.
        super(PathUtils.getOfflineRoot(), accountId);
    }

    @Override
    public final TaskResult execute(String page) {
        ArrayList items = new ArrayList();
        SyncCache syncCache = SyncCache.getInstance();
        String folderId = this.folderId;
        String accountId = this.accountId;
        Iterator iterator = syncCache.collectItems(folderId, accountId).iterator();
        while (iterator.hasNext()) {
            SyncItem item = (SyncItem) iterator.next();
            if (!item.getFlags().isPending()) {
                items.add(item);
            }
        }
        // A null child list means no subfolder contents are added.
        List children = SyncCache.getInstance().getItems(folderId);
        if (children != null) {
            Iterator childIterator = children.iterator();
            while (childIterator.hasNext()) {
                SyncItem child = (SyncItem) childIterator.next();
                // Items collected from a subfolder are added without the pending check applied to
                // the root's own items.
                if (child.isFolder() && !child.getFlags().isPending()) {
                    items.addAll(SyncCache.getInstance().collectItems(child.getPath(), accountId));
                }
            }
        }
        SyncCache.getInstance().putNameItems(folderId, FileListUtils.sortFoldersFirst(items));
        return new TaskResult(0);
    }
}
