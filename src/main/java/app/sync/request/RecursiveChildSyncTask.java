/*
 * Walks a cached subtree from one path, setting each visited item's pending flag to the given
 * value. It saves a sync task for every file and every offline folder it reaches. Other folders
 * pass the same flag to one child task per cached child. Paths missing from the cache are skipped,
 * and code 0 is returned in all cases.
 */
package app.sync.request;

import java.util.List;

import sync.cache.SyncCache;
import app.sync.model.SyncItem;
import net.evvotec.sync.services.RequestExecutorService;
import results.TaskResult;
import storage.model.OfflineState;

final class RecursiveChildSyncTask extends ApiRequest {

    private final String folderId;
    private final boolean flag;

    public RecursiveChildSyncTask(String folderId, boolean flag) {
        this.folderId = folderId;
        this.flag = flag;
    }

    @Override
    public int getResultCode() {
        return 40;
    }

    @Override
    public TaskResult execute() {
        SyncCache cache = SyncCache.getInstance();
        final String requestPath = folderId;
        SyncItem folder = cache.getItem(requestPath);
        if (folder != null) {
            OfflineState flags = folder.getFlags();
            // The pending flag is updated before the file-or-offline check, so an offline folder
            // is saved with its new flag and its children are not visited.
            flags.updatePending(flag);
            if (folder.isFile() || flags.isOffline()) {
                SaveSyncTaskRequest saveSyncTaskRequest = new SaveSyncTaskRequest(folder);
                RequestExecutorService.executeRequest(saveSyncTaskRequest);
            } else {
                List<SyncItem> items = SyncCache.getInstance().getItems(requestPath);
                if (items != null) {
                    for (SyncItem item : items) {
                        String itemPath = item.getPath();
                        boolean itemFlag = flag;
                        RecursiveChildSyncTask subChild = new RecursiveChildSyncTask(itemPath, itemFlag);
                        RequestExecutorService.executeRequest(subChild);
                    }
                }
            }
        }
        return new TaskResult(0);
    }
}
