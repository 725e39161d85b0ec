/*
 * Zero-argument callback that sends a status 1 update for its CameraUploadTask when invoked. It
 * passes the sizes of its three lists, in constructor order, as the uploaded, failed and skipped
 * counts. The lists are shared with the task and read at call time, so counts include every file
 * finished so far.
 */
package app.sync.request;

import java.util.ArrayList;
import java.util.List;

import callbacks.Callback;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class ProgressReporter extends Lambda implements Callback {
    final CameraUploadTask task;
    final List processedIds;
    final List uploadedIds;
    final List failedIds;

    ProgressReporter(CameraUploadTask task, ArrayList processedIds, ArrayList uploadedIds, ArrayList failedIds) {
        super(0);
        this.task = task;
        this.processedIds = processedIds;
        this.uploadedIds = uploadedIds;
        this.failedIds = failedIds;
    }

    @Override
    public final Object invoke() {
        CameraUploadTask.reportStatus(this.task, this.processedIds.size(), this.uploadedIds.size(), this.failedIds.size());
        return Unit.INSTANCE;
    }
}
