/*
 * Decides, for one server path, whether to serve a local copy, return a result code or describe a
 * download. execute reads the cached FileInfo, any download-state entry and the offline state.
 * When there is no network it falls back to local data; otherwise it calls fetchInfo, which fills
 * the hash, revision and mode fields from a head request. shouldUpdateFile and shouldRefresh
 * compare those fields with local files and may remove stale cached data as a side effect.
 */
package app.sync.request;

import android.text.TextUtils;

import androidx.core.util.SyncPrefs;
import androidx.core.view.NetworkState;

import sync.cache.SyncCache;
import app.sync.db.SyncDatabaseHelper;
import app.errors.ErrorCodeException;
import app.files.FileUtils;
import net.evvotec.sync.services.RequestExecutorService;
import paths.PathUtils;
import results.CachedFileResult;
import results.DownloadInfo;
import results.FileInfoResult;
import results.TaskResult;
import storage.model.FileEntry;
import storage.model.FileInfo;
import storage.model.OfflineState;

public final class FileFetchTask extends ApiRequest {

    private final String path;
    private final boolean recursive;
    /**
     * Set to false by the only constructor, so every place that ORs it with the offline-state flag
     * depends on that flag alone.
     */
    private final boolean cacheOnly;

    /**
     * Server hash, revision and mode are filled by fetchInfo, and only when the head request
     * returns 0. changed starts false and is set only by shouldRefresh.
     */
    private String hash;
    private long revision;
    private boolean changed;
    private int mode;

    public FileFetchTask(String path, boolean recursive) {
        this.path = path;
        this.recursive = recursive;
        this.cacheOnly = false;
    }

    @Override
    public int getResultCode() {
        return 21;
    }

    @Override
    public TaskResult execute() throws ErrorCodeException {
        final SyncCache cache = SyncCache.getInstance();
        final String requestPath = path;
        final FileInfo fileInfo = cache.getRecord(requestPath);
        final FileEntry localRecord = SyncDatabaseHelper.getDownloadState(requestPath);
        final OfflineState flags = SyncCache.getInstance().getState(requestPath);
        final boolean networkStatus = NetworkState.isOnline();
        final TaskResult result;
        if (!networkStatus) {
            result = offlineResult(fileInfo, localRecord);
        } else {
            // throwIfCancelled runs after the network round trip and before any record below is
            // written.
            final int fetchResult = fetchInfo();
            throwIfCancelled();
            if (fetchResult == 13) {
                result = new TaskResult(13);
            } else if (fetchResult == 6) {
                result = offlineResult(fileInfo, localRecord);
            } else if (fetchResult == 15 || TextUtils.isEmpty(hash)) {
                result = new TaskResult(15);
            } else {
                final int targetMode = mode;
                final boolean hasLocalFlag = flags.isActive();
                // An existing download-state entry takes precedence: its remote info is refreshed,
                // and the DownloadInfo carries that entry even when shouldUpdateFile has just
                // called deleteCacheEntry for it.
                if (shouldUpdateFile(localRecord, cacheOnly || hasLocalFlag)) {
                    updateLocalRecord(localRecord);
                    result = new DownloadInfo(hash, revision, targetMode, localRecord);
                } else {
                    FileInfo record = fileInfo;
                    // With no cached record, a new one is made with id -1, the account name and a
                    // temp path built from the file name. It is then upserted with the server hash
                    // and revision.
                    if (fileInfo == null) {
                        String accountName = SyncCache.getInstance().getAccountName();
                        String tempPath = FileUtils.getTempPath(PathUtils.getName(requestPath));
                        record = new FileInfo(-1L, accountName, tempPath, requestPath, "");
                    }
                    record.updateServerInfo(hash, revision);
                    SyncDatabaseHelper.upsertFileRecord(null, record);
                    // In recursive mode the && short-circuits, so shouldRefresh runs only once,
                    // inside the branch below. Example: a complete local file with local hash a
                    // and server hash b sets changed, giving a CachedFileResult for the local path
                    // with changed true.
                    if (!recursive && shouldRefresh(record, cacheOnly || hasLocalFlag)) {
                        String localPath = record.getLocalPath();
                        boolean changed = this.changed;
                        result = new CachedFileResult(localPath, changed);
                    } else {
                        boolean cacheOnly = false;
                        if (recursive) {
                            cacheOnly = this.cacheOnly;
                            cacheOnly = cacheOnly || hasLocalFlag;
                            // In recursive mode a usable local copy is moved into the previous
                            // local path and hash fields and the local fields are cleared before
                            // the new download.
                            if (shouldRefresh(record, cacheOnly)) {
                                record.setPreviousLocalPath(record.getLocalPath());
                                record.setPreviousLocalHash(record.getLocalHash());
                                record.setLocalPath(null);
                                record.setLocalHash((String) null);
                                SyncDatabaseHelper.upsertFileRecord(null, record);
                            }
                        }
                        long rev = revision;
                        String hash = this.hash;
                        result = new DownloadInfo(hash, targetMode, rev);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns code 6 when a download-state entry exists, when no record is cached, or when the
     * record's local file fails isFileComplete with -1. Otherwise the local path is served with
     * changed false.
     */
    private static TaskResult offlineResult(FileInfo fileInfo, FileEntry localRecord) {
        TaskResult taskResult;
        if (localRecord != null || fileInfo == null || !FileUtils.isFileComplete(fileInfo.getLocalPath(), -1L)) {
            taskResult = new TaskResult(6);
        } else {
            String localPath = fileInfo.getLocalPath();
            taskResult = new CachedFileResult(localPath, false);
        }
        return taskResult;
    }

    /**
     * Returns true for any existing entry. deleteCacheEntry is called with the entry's revision
     * when the partial file is incomplete, its checksum differs from the server hash or its offset
     * differs from revision, unless active is set.
     */
    private boolean shouldUpdateFile(FileEntry localRecord, boolean active) {
        if (localRecord != null) {
            FileUtils.isFileComplete(localRecord.getPath(), localRecord.size);
            hash.equals(localRecord.getChecksum());
            boolean complete = FileUtils.isFileComplete(localRecord.getPath(), localRecord.size);
            if ((!complete || !hash.equals(localRecord.getChecksum()) || localRecord.offset != revision) && !active) {
                FileUtils.deleteCacheEntry(localRecord.getRevision());
            }
            return true;
        }
        return false;
    }

    private void updateLocalRecord(FileEntry localRecord) {
        localRecord.updateRemoteInfo(hash, revision);
        FileInfo fileInfo = localRecord.getFileInfo();
        SyncDatabaseHelper.upsertFileRecord(null, fileInfo);
    }

    /**
     * Runs the head request through RequestExecutorService with the stored access token. On code 0
     * the result is cast to FileInfoResult, its size is stored as revision and its mode is passed
     * to UploadingStateHolder. Any other code leaves the fields unchanged and is returned as is.
     */
    private int fetchInfo() throws ErrorCodeException {
        String accessToken = SyncPrefs.getAccessToken();
        FileHeadRequest request = new FileHeadRequest(accessToken, path);
        TaskResult result = RequestExecutorService.executeRequest(request);

        if (result.getCode() == 0) {
            FileInfoResult fileInfo = (FileInfoResult) result;
            long revision = fileInfo.getSize();
            this.revision = revision;
            String hash = fileInfo.getHash();
            this.hash = hash;
            int mode = fileInfo.getMode();
            this.mode = mode;
            StatusConsumer statusConsumer = new StatusConsumer();
            UploadingStateHolder.updateStatus(mode, statusConsumer);
        }
        return result.getCode();
    }

    /**
     * Returns true when the local file passes isFileComplete with -1 and either its local hash
     * differs from the server hash, which also sets changed, or it passes isFileComplete against
     * revision. A complete file with a matching hash that fails the revision check returns false,
     * and unless flag is set, the upload cached under the server hash is removed.
     */
    private boolean shouldRefresh(FileInfo fileInfo, boolean flag) {
        String localPath2 = fileInfo.getLocalPath();
        long total = -1;
        FileUtils.isFileComplete(localPath2, total);
        String localPath = fileInfo.getLocalPath();
        total = -1;
        if (FileUtils.isFileComplete(localPath, total)) {
            this.hash.equals(fileInfo.getLocalHash());
            String localHashString = this.hash;
            String localHash = fileInfo.getLocalHash();
            boolean matches = localHashString.equals(localHash);
            if (!matches) {
                changed = true;
                return true;
            }
            String checkPath = fileInfo.getLocalPath();
            final long revisionTime = revision;
            boolean checked = FileUtils.isFileComplete(checkPath, revisionTime);
            if (checked) {
                return true;
            }
            if (!flag) {
                String item = fileInfo.getServerHash();
                FileUtils.removeCachedUpload(item);
            }
        }
        return false;
    }
}
