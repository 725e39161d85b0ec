package net.evvotec.sync.services.upload;

import app.sync.request.CameraUploadTask;
import app.sync.request.FilesUploadProgress;
import callbacks.ResultCallback;

final class ProgressUpdateLambda implements ResultCallback {
    final UploadQueueManager interactor;
    final CameraUploadTask task;

    ProgressUpdateLambda(UploadQueueManager interactor, CameraUploadTask task) {
        this.interactor = interactor;
        this.task = task;
    }

    @Override
    public final void onResult(FilesUploadProgress progress) {
        // The camera run's counts replace the gallery progress; the paths are those of the camera
        // upload folder.
        UploadQueueManager.getQueueState(this.interactor).setValue(new GalleryUploadingProgress(progress.getRemainingFiles(), progress.getUploadedFiles(), progress.getFailedFiles(), progress.getCanceledFiles(), this.task.getClientSecret(), this.task.getRedirectUri()));
    }
}
