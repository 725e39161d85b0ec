/*
 * Uploads new camera-roll media one file at a time. MediaStoreUtils queries MediaStore for items
 * modified after a date saved in SyncPrefs, the results are sorted as MediaFile values, and each
 * one runs as a FileUploadRequest through RequestExecutorService. The saved date and the in-memory
 * list of handled ids together decide what a later query returns, so the date is written back on
 * each exit path. Progress goes out through the inherited ResultReceiver and the optional
 * ResultCallback, and ProgressReporter fires a status before each upload. onCancelled can stop the
 * whole run or only the upload whose file name matches.
 */
package app.sync.request;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import callbacks.Callback;
import callbacks.ResultCallback;
import account.AccountType;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import paths.PathUtils;
import results.TaskResult;
import kotlin.jvm.internal.Intrinsics;

public final class CameraUploadTask extends AuthRequest {
    // Read by MediaStoreUtils so that this class is initialised first.
    public static final int LOADED;
    /**
     * The upload now running. It is kept so onCancelled can cancel it and so a code 6 result can
     * read its upload id.
     */
    private FileUploadRequest currentTask;
    /**
     * Files left in the current batch. It is set to the batch size, decremented after each request
     * and reported in every status bundle.
     */
    private int fileCount;
    private boolean forceRefresh;
    private ResultCallback listener;
    private Callback progressCallback;
    /**
     * Upload id saved when an upload ends with code 6. The first upload in a later execute call on
     * this instance receives it through setUploadId, and then it is cleared.
     */
    private String resumeKey = null;

    static {
        LOADED = 0;
        new MediaStoreUtils();
    }

    public CameraUploadTask(String str) {
        super(str, PathUtils.getCameraUploadsPath(), PathUtils.getCameraUploadsPath(), "content://media/external/images/media");
    }

    public static final void reportStatus(CameraUploadTask task, int uploaded, int failed, int skipped) {
        task.sendStatus(1, uploaded, failed, skipped);
    }

    /**
     * The callback gets a mapped status: 1 stays 1, 2 stays 2 and any other value becomes 3, so
     * sendStatus(5, ...) reports 3. The receiver bundle carries the raw status and the remaining
     * file count.
     */
    private final void sendStatus(int status, int uploaded, int failed, int skipped) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_GALLERY_STATUS", status);
        bundle.putInt("EXTRA_GALLERY_FILES_COUNT", this.fileCount);
        ResultReceiver resultReceiver = this.resultReceiver;
        if (resultReceiver != null) {
            resultReceiver.send(3, bundle);
        }
        ResultCallback resultCallback = this.listener;
        if (resultCallback != null) {
            resultCallback.onResult(new FilesUploadProgress(status != 1 ? status != 2 ? 3 : 2 : 1, this.fileCount, uploaded, failed, skipped));
        }
    }

    @Override
    public final void cancel() {
        onCancelled(null);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CameraUploadTask;
    }

    @Override
    public final TaskResult execute() {
        ArrayList processedIds = new ArrayList();
        ArrayList uploadedIds = new ArrayList();
        ArrayList failedIds = new ArrayList();
        ArrayList skippedIds = new ArrayList();
        // forceRefresh is read only here, so setForceRefresh must be called before execute to take
        // effect.
        if (this.forceRefresh) {
            androidx.core.util.SyncPrefs.resetCameraUpload();
        }
        long lastDate = androidx.core.util.SyncPrefs.getPrefs().getLong("CAMERA_UPLOAD_LAST_DATE", 0L);
        while (true) {
            TextUtils.join(",", processedIds);
            int uploadMode = androidx.core.util.SyncPrefs.getCameraUploadFileTypes();
            ArrayList mediaFiles = new ArrayList();
            // An uploadMode of 0 yields -1. Any mode other than 1 or 2 leaves mediaFiles empty,
            // which ends execute with code 0 after saving the date.
            int mode = uploadMode != 0 ? UploadModeMappings.mapping[AccountType.ordinal(uploadMode)] : -1;
            if (mode != 1) {
                if (mode == 2) {
                    mediaFiles.addAll(MediaStoreUtils.queryMediaFiles(MediaStoreUtils.getImagesUri(), lastDate, processedIds));
                    Uri contentUri;
                    if (Build.VERSION.SDK_INT >= 29) {
                        contentUri = MediaStore.Video.Media.getContentUri("external");
                        Intrinsics.checkNotNullExpressionValue(contentUri, "{\n                    Me…TERNAL)\n                }");
                    } else {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        Intrinsics.checkNotNullExpressionValue(contentUri, "{\n                    Me…ENT_URI\n                }");
                    }
                    mediaFiles.addAll(MediaStoreUtils.queryMediaFiles(contentUri, lastDate, processedIds));
                }
            } else {
                mediaFiles.addAll(MediaStoreUtils.queryMediaFiles(MediaStoreUtils.getImagesUri(), lastDate, processedIds));
            }
            // Each query is ordered by date on its own, so merged images and videos need sorting
            // for lastDate to advance in date order. compareTo uses only the date and the sort is
            // stable, so equal dates keep query order.
            if (mediaFiles.size() > 1) {
                Collections.sort(mediaFiles);
            }
            // On an empty batch the saved date only moves forward: with lastDate 900 and a saved
            // 1000, the value 1000 is kept.
            if (mediaFiles.isEmpty()) {
                long savedDate = androidx.core.util.SyncPrefs.getPrefs().getLong("CAMERA_UPLOAD_LAST_DATE", 0L);
                androidx.core.util.SyncPrefs.setCameraUploadLastDate(lastDate < savedDate ? savedDate : lastDate);
                return new TaskResult(0);
            }
            this.fileCount = mediaFiles.size();
            for (MediaFile mediaFile : (ArrayList<MediaFile>) mediaFiles) {
                if (this.cancelled) {
                    // processedIds is not kept across runs, so one less than the last handled date
                    // is stored. The next "greater than" query then includes files that share that
                    // date. For example, lastDate 1000 stores 999 unless the saved value is
                    // higher.
                    long previousDate = lastDate - 1;
                    long savedDate = androidx.core.util.SyncPrefs.getPrefs().getLong("CAMERA_UPLOAD_LAST_DATE", 0L);
                    androidx.core.util.SyncPrefs.setCameraUploadLastDate(previousDate < savedDate ? savedDate : previousDate);
                    return new TaskResult(18);
                }
                // Reports status 1 with the current uploaded, failed and skipped counts before
                // this file starts.
                ProgressReporter progressReporter = new ProgressReporter(this, uploadedIds, failedIds, skippedIds);
                FileUploadRequest uploadRequest = new FileUploadRequest(getClientId(), mediaFile.getPath(), getClientSecret(), getRedirectUri());
                uploadRequest.markCameraUpload();
                uploadRequest.setProgressListener(this.progressCallback);
                String resumeKey = this.resumeKey;
                if (resumeKey != null) {
                    uploadRequest.setUploadId(resumeKey);
                    this.resumeKey = null;
                }
                uploadRequest.resultReceiver = this.resultReceiver;
                RestClient.nextRequestId();
                this.currentTask = uploadRequest;
                progressReporter.invoke();
                TaskResult response = RequestExecutorService.executeRequest(this.currentTask);
                // Decremented whatever the result, so the count reported afterwards is the number
                // of files still to go in this batch.
                this.fileCount--;
                Intrinsics.checkNotNullExpressionValue(response, "response");
                Bundle bundle = Bundle.EMPTY;
                ResultReceiver resultReceiver = this.resultReceiver;
                if (resultReceiver != null) {
                    resultReceiver.send(3, bundle);
                }
                int code = response.getCode();
                if (code != 0) {
                    // Code 6 ends the run. The upload id is kept for resuming, and the saved date
                    // is set one below this file's date so the next query returns this file again.
                    if (code == 6) {
                        FileUploadRequest current = this.currentTask;
                        this.resumeKey = current != null ? current.getUploadId() : null;
                        long previousDate = mediaFile.getModificationDate() - 1;
                        long savedDate = androidx.core.util.SyncPrefs.getPrefs().getLong("CAMERA_UPLOAD_LAST_DATE", 0L);
                        androidx.core.util.SyncPrefs.setCameraUploadLastDate(previousDate < savedDate ? savedDate : previousDate);
                        return response;
                    }
                    // Any other non-zero code except 18 counts as failed. Code 18 counts as
                    // skipped only while not cancelled; after cancelling it is not counted, and
                    // the loop returns at the next file.
                    if (code != 18) {
                        failedIds.add(Long.valueOf(mediaFile.getId()));
                    } else if (!this.cancelled) {
                        skippedIds.add(Long.valueOf(mediaFile.getId()));
                        sendStatus(3, uploadedIds.size(), failedIds.size(), skippedIds.size());
                    }
                } else if (!this.cancelled) {
                    uploadedIds.add(Long.valueOf(mediaFile.getId()));
                    sendStatus(2, uploadedIds.size(), failedIds.size(), skippedIds.size());
                }
                // Each handled file is added whatever its result, so the next batch query excludes
                // it. lastDate moves to its date.
                processedIds.add(Long.valueOf(mediaFile.getId()));
                lastDate = mediaFile.getModificationDate();
            }
        }
    }

    @Override
    public final int getResultCode() {
        return 48;
    }

    @Override
    public final int hashCode() {
        return CameraUploadTask.class.hashCode();
    }

    @Override
    public final boolean isValidCode(String parentLinkPath) {
        Intrinsics.checkNotNullParameter(parentLinkPath, "parentLinkPath");
        return PathUtils.isInside(getRedirectUri(), parentLinkPath);
    }

    @Override
    public final boolean isValidPair(String parentLinkPath, String fileName) {
        Intrinsics.checkNotNullParameter(parentLinkPath, "parentLinkPath");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        return PathUtils.pathsEqual(getRedirectUri(), parentLinkPath) && TextUtils.equals(fileName, getAuthCode());
    }

    @Override
    public final void onCancelled(Bundle bundle) {
        if (bundle == null) {
            super.cancel();
            FileUploadRequest fileUploadRequest = this.currentTask;
            if (fileUploadRequest != null) {
                fileUploadRequest.cancel();
                return;
            }
            return;
        }
        FileUploadRequest fileUploadRequest2 = this.currentTask;
        boolean matches = fileUploadRequest2 != null ? fileUploadRequest2.isValidPair(PathUtils.getCameraUploadsPath(), bundle.getString("EXTRA_GALLERY_FILE_NAME", "")) : false;
        FileUploadRequest fileUploadRequest3 = this.currentTask;
        if (fileUploadRequest3 == null || !matches) {
            return;
        }
        if (fileUploadRequest3 != null) {
            fileUploadRequest3.cancel();
        }
    }

    public final void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public final void setListener(ResultCallback resultCallback) {
        this.listener = resultCallback;
    }

    public final void setProgressCallback(Callback callback) {
        this.progressCallback = callback;
    }
}
