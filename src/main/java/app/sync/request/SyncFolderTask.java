/*
 * Refreshes one folder. Paths that PathUtils.isOfflinePath accepts return code 0 at once; other
 * paths first reload permissions through PermissionListTask, then fetch the listing through
 * FolderContentsTask. When the listing returns code 15 or 17, cleanupFailed removes the item
 * cached under folderId. The task field follows the sub-request in progress so that cancel can
 * forward to it.
 */
package app.sync.request;

import sync.cache.SyncCache;
import app.sync.db.SyncDatabaseHelper;
import app.files.FileUtils;
import app.sync.model.SyncItem;
import net.evvotec.sync.services.RequestExecutorService;
import paths.PathUtils;
import results.TaskResult;

public final class SyncFolderTask extends ApiRequest {

    private final String folderId;
    private final String token;
    private final String path;
    private ApiRequest task = null;

    public SyncFolderTask(String token, String path, String folderId) {
        this.token = token;
        this.path = path;
        this.folderId = folderId;
    }

    /**
     * Acts only when SyncCache holds an item for folderId. A file also has its cached upload for
     * path removed, and a folder has its matching cache entries removed. Either way the item is
     * then taken out of the parent list, the offline-root list and the structure table, and its
     * state is reset.
     */
    private void cleanupFailed() {
        SyncCache cache = SyncCache.getInstance();
        String folderId = this.folderId;
        SyncItem item = cache.getItem(folderId);
        if (item != null) {
            if (item.isFile()) {
                String itemPath = path;
                FileUtils.removeCachedUpload(itemPath);
            } else {
                boolean isFolder = item.isFolder();
                if (isFolder) {
                    SyncCache.getInstance().removeMatching(folderId);
                }
            }
            String key = PathUtils.getParentPath(folderId);
            SyncCache cacheRemove = SyncCache.getInstance();
            cacheRemove.removeItem(key, item);
            SyncCache cacheItems = SyncCache.getInstance();
            String rootKey = PathUtils.getOfflineRoot();
            cacheItems.removeItem(rootKey, item);
            key = PathUtils.getParentPath(folderId);
            SyncDatabaseHelper.deleteStructureEntry(key, item);
            SyncCache.getInstance().updateState(folderId, false, false, 0);
        }
    }

    @Override
    public void cancel() {
        boolean localCanceled = true;
        cancelled = localCanceled;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public int getResultCode() {
        return 8;
    }

    @Override
    public TaskResult execute() {
        String accessToken = token;
        String localPath = path;
        int rootPath = PathUtils.isOfflinePath(localPath) ? 1 : 0;
        if (rootPath != 0) {
            return new TaskResult(0);
        }
        String listPath = localPath;
        boolean shared = PathUtils.isOfflinePath(listPath);
        PermissionListTask taskRequest = new PermissionListTask(accessToken, shared);
        task = taskRequest;
        TaskResult taskResult = RequestExecutorService.executeRequest(taskRequest);
        int permissionCode = taskResult.getCode();
        boolean notOk = permissionCode != 0;
        // A failed permission refresh is returned as is, and the listing is not fetched.
        if (notOk) {
            return taskResult;
        }
        String accessToken2 = token;
        String folderPath = path;
        FolderContentsTask contentsTask = new FolderContentsTask(accessToken2, folderPath, folderId);
        task = contentsTask;
        TaskResult result = RequestExecutorService.executeRequest(contentsTask);
        int resultCode = result.getCode();
        boolean missingFolder = resultCode == 15;
        boolean offline = resultCode == 17;
        missingFolder = missingFolder || offline;
        if (missingFolder) {
            cleanupFailed();
        }
        // The listing result is returned unchanged, also after a cleanup.
        return result;
    }
}
