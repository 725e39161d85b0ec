/*
 * Uploads one local file or content URI to the server, resuming a partial upload when an upload id
 * is known. The constructor turns the source into a FileItem with size, modified time, upload path
 * and link path, and registers it with SyncAppManager. execute copies a content URI to a cache
 * file, checks the network, prepares the camera folder if needed, gets key material, hashes the
 * file and sends it through UploadChunkRequest in one or two ranges, retrying on some codes. Every
 * sub-request goes into requests so cancel can reach it, and a success refreshes the cache record
 * through updateElement.
 */
package app.sync.request;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.util.SyncPrefs;
import androidx.core.view.NetworkState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import callbacks.Callback;
import kotlin.jvm.internal.Intrinsics;
import app.errors.ErrorCodeException;
import app.files.FileUtils;
import paths.PathUtils;
import app.sync.db.SyncDatabaseHelper;
import app.sync.model.FileItem;
import app.sync.model.SyncItem;
import results.FileInfoResult;
import results.TaskResult;
import results.UploadVerifiedResult;
import text.StringUtils;
import app.upload.UploadSource;
import upload.UploadStream;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.RequestExecutorService;
import storage.model.FileInfo;
import storage.model.OfflineState;
import storage.model.UploadingFileRecord;
import sync.cache.SyncCache;

public final class FileUploadRequest extends AuthRequest implements UploadStream {
    /**
     * Set by markCameraUpload; it makes execute check the camera-upload network preference instead
     * of plain connectivity, and create the upload folder first.
     */
    private boolean cameraUpload;
    private Callback progressListener;
    /**
     * Null for a fresh upload; execute overwrites it with the id UploadSource reports, and toInfo
     * carries it so a request built from that record can ask for a resume offset.
     */
    private String uploadId;
    /**
     * Stays null when the constructor cannot resolve the source, in which case execute returns
     * code 15 without sending anything.
     */
    private FileItem uploadingElement;
    /**
     * Volatile so getUploadedBytes on another thread sees the latest value written by onProgress.
     */
    private volatile int uploadedBytes = 0;
    /**
     * Sub-requests started for this upload, including those KeyRequest creates through addRequest,
     * kept so cancel can stop them all.
     */
    private final ArrayList requests = new ArrayList();

    public FileUploadRequest(String clientId, String redirectUri, String clientSecret, String authCode) {
        this(clientId, redirectUri, clientSecret, authCode, null);
    }

    public FileUploadRequest(String clientId, String redirectUri, String clientSecret, String authCode, String uploadId) {
        super(clientId, clientSecret, authCode, redirectUri);
        this.uploadId = uploadId;
        String localPath = getAuthCode();
        boolean isContentUri = StringUtils.startsWith(localPath, "content://", false);
        FileItem element = null;
        FileItem fileItem;
        if (isContentUri) {
            Uri uri = Uri.parse(localPath);
            String displayName = FileUtils.resolveDisplayName(SyncAppManager.getAppContext(), uri);
            if (!TextUtils.isEmpty(displayName)) {
                Cursor cursor = SyncAppManager.getAppContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // A missing _size column gives size 0 and a missing last_modified column gives
                    // the current time, so a provider that omits either still yields an item.
                    int sizeIndex = cursor.getColumnIndex("_size");
                    int modifiedIndex = cursor.getColumnIndex("last_modified");
                    long size = sizeIndex < 0 ? 0L : cursor.getLong(sizeIndex);
                    long modified = modifiedIndex < 0 ? System.currentTimeMillis() : cursor.getLong(modifiedIndex);
                    // The upload path joins the getClientSecret folder with the name, and the link
                    // path joins the getRedirectUri folder with it.
                    String uploadPath = buildUploadPath(displayName);
                    String linkPath = buildLinkPath(displayName);
                    fileItem = new FileItem(size, modified, uploadPath, linkPath, displayName);
                } else {
                    fileItem = null;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                fileItem = null;
            }
        } else {
            File file = FileUtils.toFile(localPath);
            if (file != null && file.exists()) {
                String uploadName = file.getName();
                String uploadPath = buildUploadPath(uploadName);
                String linkName = file.getName();
                String linkPath = buildLinkPath(linkName);
                String displayName = file.getName();
                fileItem = new FileItem(file.length(), file.lastModified(), uploadPath, linkPath, displayName);
            } else {
                fileItem = null;
            }
        }
        // Only a resolved item gets the local path and is registered under the link folder;
        // otherwise uploadingElement remains null.
        if (fileItem != null) {
            fileItem.setLocalPath(getAuthCode());
            SyncAppManager.getInstance().addListener(getRedirectUri(), fileItem);
            element = fileItem;
        }
        this.uploadingElement = element;
    }

    private final String buildLinkPath(String name) {
        String linkPath = PathUtils.join(null, new String[]{getRedirectUri(), name});
        return linkPath;
    }

    private final String buildUploadPath(String name) {
        String uploadPath = PathUtils.join(null, new String[]{getClientSecret(), name});
        return uploadPath;
    }

    /**
     * With no item the title is empty, so equals and hashCode still get a path: the upload folder
     * joined with an empty name.
     */
    private final String getElementPath() {
        SyncItem element = this.uploadingElement;
        String title = element == null ? "" : element.getTitle();
        return buildUploadPath(title);
    }

    /**
     * Static so the key-material lambda in execute can register each request KeyRequest creates on
     * this upload.
     */
    public static void addRequest(FileUploadRequest fileUploadRequest, ApiRequest apiRequest) {
        ArrayList requests = fileUploadRequest.requests;
        requests.add(apiRequest);
    }

    /**
     * Fetches the upload folder and creates it only when the fetch returns code 15; execute treats
     * any final code other than 0 as failure.
     */
    private final TaskResult createCameraFolder() {
        FolderFetchTask folderFetchTask = new FolderFetchTask(getClientId(), getClientSecret());
        this.requests.add(folderFetchTask);
        TaskResult response = RequestExecutorService.executeRequest(folderFetchTask);
        if (response.getCode() == 15) {
            FolderCreateTask folderCreateTask = new FolderCreateTask(getClientId(), getClientSecret());
            this.requests.add(folderCreateTask);
            response = RequestExecutorService.executeRequest(folderCreateTask);
        }
        return response;
    }

    /**
     * A content URI is copied into the upload cache under the item's title and getAuthCode is
     * replaced by that file path, so the source can be opened twice (hash and upload) and later
     * retries skip the copy.
     */
    private final void copyToLocal(FileItem fileItem) throws IOException {
        if (getAuthCode() != null) {
            String localPath = getAuthCode();
            if (StringUtils.startsWith(localPath, "content://", false)) {
                File file = new File(FileUtils.getUploadCachePath(fileItem.getTitle()));
                FileUtils.copyStreamToFile(FileUtils.openInputStream2(getAuthCode()), file.getAbsolutePath());
                setAuthCode(file.getAbsolutePath());
            }
        }
    }

    public final long getUploadedBytes() {
        return this.uploadedBytes;
    }

    public final String getUploadId() {
        return this.uploadId;
    }

    /**
     * Runs only after a successful upload and relies on uploadingElement being non-null, which
     * execute checks first. It reads the server hash for the upload path, creates a cache record
     * when none exists, writes hash and size only when the hash came back, then recomputes the
     * item's pending flag from whether its parent folder is active.
     */
    private final void updateElement(long size) {
        String serverHash;
        String elementPath = getElementPath();
        SyncItem element = this.uploadingElement;
        String title = element.getTitle();
        String linkPath = buildLinkPath(title);
        FileInfo record = SyncCache.getInstance().getRecord(elementPath);
        String authToken = SyncPrefs.getAccessToken();
        // The HEAD lookup uses the path lower-cased with the default locale, while the cache
        // lookup above uses it unchanged.
        String lowerCase = elementPath.toLowerCase(Locale.getDefault());
        FileHeadRequest fileHeadRequest = new FileHeadRequest(authToken, lowerCase);
        this.requests.add(fileHeadRequest);
        TaskResult headResult = RequestExecutorService.executeRequest(fileHeadRequest);
        if (headResult.getCode() == 0) {
            serverHash = ((FileInfoResult) headResult).getHash();
        } else {
            serverHash = null;
        }
        if (record == null) {
            String accountName = SyncCache.getInstance().getAccountName();
            String tempPath = FileUtils.getTempPath(PathUtils.getName(elementPath));
            record = new FileInfo(-1L, accountName, tempPath, elementPath, "");
        }
        if (serverHash != null) {
            record.setLocalHash(serverHash);
            record.updateServerInfo(serverHash, size);
            SyncDatabaseHelper.upsertFileRecord(linkPath, record);
        }
        SyncItem item = SyncCache.getInstance().getItem(linkPath);
        if (item != null) {
            boolean parentActive = SyncCache.getInstance().getState(PathUtils.getParentPath(linkPath)).isActive();
            OfflineState state = item.getFlags();
            state.updatePending(parentActive);
            SyncCache.getInstance().updateState(linkPath, state.isOffline(), state.isPending(), state.getState());
        }
    }

    /**
     * The range start..end is inclusive: execute passes getLength() - 1 as the last byte. This
     * object is the request's progress stream, and the request goes into requests before running
     * so cancel can reach it.
     */
    private final TaskResult uploadChunk(FileItem fileItem, UploadSource uploadSource, String shaHash, long start, long end) {
        UploadChunkRequest uploadChunkRequest = new UploadChunkRequest(uploadSource, getClientId(), getClientSecret(), fileItem.getTitle(), start, end, fileItem.getModifiedTime(), uploadSource.getLength(), uploadSource.getContentSize(), shaHash, SyncCache.getInstance().getMode(), this);
        this.requests.add(uploadChunkRequest);
        TaskResult result = RequestExecutorService.executeRequest(uploadChunkRequest);
        return result;
    }

    public final void markCameraUpload() {
        this.cameraUpload = true;
    }

    /**
     * Each sub-request is cancelled before this one, and the list is cleared afterwards.
     */
    @Override
    public final void cancel() {
        ArrayList requests = this.requests;
        Iterator it = requests.iterator();
        while (it.hasNext()) {
            ApiRequest apiRequest = (ApiRequest) it.next();
            apiRequest.cancel();
        }
        super.cancel();
        requests.clear();
    }

    /**
     * Two uploads are equal when their upload paths match by PathUtils.pathsEqual; hashCode below
     * uses the same path lower-cased.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof FileUploadRequest)) {
            return false;
        }
        String elementPath = getElementPath();
        FileUploadRequest fileUploadRequest = (FileUploadRequest) obj;
        return PathUtils.pathsEqual(elementPath, fileUploadRequest.getElementPath());
    }

    @Override
    public final TaskResult execute() throws IOException {
        UploadSource uploadSource = null;
        try {
            // setSessionInfo is given this request before any early return.
            SyncAppManager.getInstance().setSessionInfo(this);
            TaskResult taskResult = new TaskResult(15);
            FileItem fileItem = this.uploadingElement;
            if (fileItem == null) {
                return taskResult;
            }
            // Retry counters for resume (34), re-authorisation (28) and network (6) failures
            int offsetRetries = 0;
            int authRetries = 0;
            int networkRetries = 0;
            while (true) {
                // Runs on every attempt but copies only once, because after the first copy
                // getAuthCode is no longer a content URI.
                copyToLocal(fileItem);
                // Failing this check throws, and the catch below turns it into a result with code
                // 6.
                if (this.cameraUpload ? !NetworkState.isNetworkAllowed(SyncPrefs.getCameraUploadNetwork()) : !NetworkState.isOnline()) {
                    throw new ErrorCodeException(6, "No internet");
                }
                if (this.cameraUpload) {
                    TaskResult folderResult = createCameraFolder();
                    if (folderResult.getCode() != 0) {
                        throw new ErrorCodeException(folderResult.getCode(), "Failed to create camera upload folder");
                    }
                }
                // No key material ends the upload with code 24 and no retry.
                String keyMaterial = KeyRequest.fetchKeyMaterial(SyncCache.getInstance().getMode(), request -> addRequest(this, (ApiRequest) request));
                if (keyMaterial == null) {
                    return new TaskResult(24);
                }
                // The hash covers the whole file, read through its own stream separate from the
                // one that is uploaded.
                String shaHash = StreamUtils.shaHash(FileUtils.openInputStream2(getAuthCode()));
                long offset;
                // The server is asked for a resume offset only when an upload id exists and no
                // code 34 has been seen; a non-zero reply, or any earlier 34, restarts from byte
                // 0.
                if (this.uploadId != null && offsetRetries <= 0) {
                    String clientSecret = getClientSecret();
                    String title = fileItem.getTitle();
                    TaskResult offsetResult = RequestExecutorService.executeRequest(new SpooledHeadTask(SyncPrefs.getAccessToken(), clientSecret, title, shaHash));
                    offset = offsetResult.getCode() != 0 ? 0L : ((UploadVerifiedResult) offsetResult).getOffset();
                } else {
                    offset = 0L;
                }
                InputStream stream = FileUtils.openInputStream2(getAuthCode());
                uploadSource = new UploadSource(stream, keyMaterial, offset, fileItem.getSize(), this.uploadId);
                // Stored back so the next retry and toInfo use the id UploadSource settled on.
                this.uploadId = uploadSource.getUploadId();
                // A fresh start first sends bytes 0..15, then, if that returns code 1 and the
                // request is not cancelled, the rest from getNextOffset to the last byte. For a
                // 1000-byte length that is 0..15 followed by getNextOffset()..999. A resume sends
                // the resume offset through the last byte in a single range.
                if (uploadSource.getResumeOffset() == 0L) {
                    taskResult = uploadChunk(fileItem, uploadSource, shaHash, 0L, 15L);
                    if (!this.cancelled && taskResult.getCode() == 1) {
                        taskResult = uploadChunk(fileItem, uploadSource, shaHash, uploadSource.getNextOffset(), uploadSource.getLength() - 1L);
                    }
                } else {
                    taskResult = uploadChunk(fileItem, uploadSource, shaHash, uploadSource.getResumeOffset(), uploadSource.getLength() - 1L);
                }
                int code = taskResult.getCode();
                if (this.cancelled || code != 0) {
                    boolean canRetry = true;
                    // Code 34, or code 1 when not cancelled, reports progress and closes the
                    // stream before looping again; only 34 counts toward the resume limit, and
                    // code 1 increases no counter.
                    if (code == 34 || (!this.cancelled && code == 1)) {
                        if (code == 34) {
                            offsetRetries++;
                        }
                        Bundle bundle = Bundle.EMPTY;
                        ResultReceiver resultReceiver = this.resultReceiver;
                        if (resultReceiver != null) {
                            resultReceiver.send(3, bundle);
                        }
                        Callback callback = this.progressListener;
                        if (callback != null) {
                            callback.invoke();
                        }
                        stream.close();
                    } else if (!this.cancelled && code == 28) {
                        authRetries++;
                        FetchCurrentUserTask.refreshOrganizationId(getClientId());
                    } else {
                        // A cancelled request reports 18 whatever code the chunk returned.
                        if (this.cancelled || code == 18) {
                            taskResult = new TaskResult(18);
                        }
                        // Code 6 is retried only when the network has come back by the same test
                        // used before sending; any other failure removes the item from the cache
                        // and stops retrying.
                        if (taskResult.getCode() == 6 && (this.cameraUpload ? NetworkState.isNetworkAllowed(SyncPrefs.getCameraUploadNetwork()) : NetworkState.isOnline())) {
                            networkRetries++;
                        } else {
                            SyncCache.getInstance().removeItem(getRedirectUri(), fileItem);
                            canRetry = false;
                        }
                    }
                    // Retries go on while every counter is within its limit: one more attempt
                    // after 28, two more after 6, one more after 34.
                    if (canRetry && authRetries <= 1 && networkRetries <= 2 && offsetRetries <= 1) {
                        continue;
                    }
                } else {
                    updateElement(uploadSource.getContentSize());
                }
                // The listener stays registered when the request was cancelled or the final code
                // is 6; every other outcome removes it.
                if (!this.cancelled && taskResult.getCode() != 6) {
                    SyncAppManager.getInstance().removeListener(getRedirectUri(), fileItem.getTitle());
                }
                return taskResult;
            }
        } catch (ErrorCodeException e) {
            // Network and camera-folder errors thrown above arrive here as a result with the
            // exception's code and message.
            return new TaskResult(e.getErrorCode(), e.getMessage());
        } finally {
            // Closes the UploadSource from the last attempt; a failure to close does not change
            // the result.
            if (uploadSource != null) {
                try {
                    uploadSource.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public final int getResultCode() {
        return 22;
    }

    public final FileItem getUploadingElement() {
        return this.uploadingElement;
    }

    @Override
    public final int hashCode() {
        String elementPath = getElementPath();
        String lowerCase = elementPath.toLowerCase(Locale.getDefault());
        return lowerCase.hashCode();
    }

    @Override
    public final boolean isValidCode(String parentLinkPath) {
        return PathUtils.isInside(getRedirectUri(), parentLinkPath);
    }

    @Override
    public final boolean isValidPair(String parentLinkPath, String fileName) {
        SyncItem element = this.uploadingElement;
        return Intrinsics.areEqual(element != null ? element.getTitle() : null, fileName) && PathUtils.pathsEqual(getRedirectUri(), parentLinkPath);
    }

    @Override
    public final void onProgress(long bytes) {
        // Listeners hear about progress only after more than 262144 bytes since the last recorded
        // value. From 0, a call with 200000 does nothing, and a call with 300000 notifies and
        // records 300000.
        if (bytes - this.uploadedBytes > 262144.0f) {
            this.uploadedBytes = (int) bytes;
            Bundle bundle = Bundle.EMPTY;
            ResultReceiver resultReceiver = this.resultReceiver;
            if (resultReceiver != null) {
                resultReceiver.send(3, bundle);
            }
            Callback callback = this.progressListener;
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    public final void setProgressListener(Callback callback) {
        this.progressListener = callback;
    }

    public final void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * Saves the three path strings and the current upload id, so the upload can be rebuilt through
     * the five-argument constructor.
     */
    public final UploadingFileRecord toInfo() {
        String clientSecret = getClientSecret();
        String redirectUri = getRedirectUri();
        String authCode = getAuthCode();
        return new UploadingFileRecord(clientSecret, redirectUri, authCode, this.uploadId);
    }
}
