/*
 * Saves a sync task for each given item. For each folder whose offline state is not pending, it
 * also starts a RecursiveChildSyncTask for every child SyncCache holds under the folder's path.
 * Sub-results are ignored, and code 0 is always returned.
 */
package app.sync.request;

import java.util.ArrayList;
import java.util.List;

import sync.cache.SyncCache;
import app.sync.model.SyncItem;
import net.evvotec.sync.services.RequestExecutorService;
import results.TaskResult;
import storage.model.OfflineState;

public final class FileListSyncTask extends ApiRequest {

    private final List<SyncItem> files;

    public FileListSyncTask(ArrayList<SyncItem> files) {
        this.files = files;
    }

    @Override
    public int getResultCode() {
        return 39;
    }

    @Override
    public TaskResult execute() {
        for (SyncItem file : files) {
            SaveSyncTaskRequest saveSyncTaskRequest = new SaveSyncTaskRequest(file);
            RequestExecutorService.executeRequest(saveSyncTaskRequest);
            boolean isFolder = file.isFolder();
            if (isFolder) {
                OfflineState flags = file.getFlags();
                boolean isPending = flags.isPending();
                if (!isPending) {
                    final String requestPath = file.getPath();
                    // Children come from the cache, not the server; a folder with no cached list
                    // gets no child tasks.
                    List<SyncItem> items = SyncCache.getInstance().getItems(requestPath);
                    if (items != null) {
                        for (SyncItem item : items) {
                            String itemPath = item.getPath();
                            boolean isOffline = flags.isOffline();
                            // Each child receives the parent folder's isOffline value, which
                            // RecursiveChildSyncTask applies as the pending flag throughout the
                            // subtree.
                            RecursiveChildSyncTask subTask = new RecursiveChildSyncTask(itemPath, isOffline);
                            RequestExecutorService.executeRequest(subTask);
                        }
                    }
                }
            }
        }
        return new TaskResult(0);
    }
}
