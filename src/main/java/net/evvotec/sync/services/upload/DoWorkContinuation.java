/*
 * Holds the suspended state of UploadingFilesWorker.doWork between resumptions. The fields keep
 * the values that must survive a suspension, and stateIndex records where execution continues. On
 * resumption, invokeSuspend stores the incoming result in lastValue, sets the sign bit of
 * stateIndex and calls doWork again with this same continuation.
 */
package net.evvotec.sync.services.upload;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.Continuation;
import uploading.UploadJob;
import uploading.UploadResultNotifier;

@DebugMetadata(c = "net.evvotec.sync.services.upload.UploadingFilesWorker", f = "UploadingFilesWorker.kt", l = { 119, 128, 130 }, m = "doWork")
final class DoWorkContinuation extends ContinuationImpl {
    Object spilledValue;
    UploadQueueManager queueManager;
    UploadJob reporter;
    UploadResultNotifier snapshot;
    Object lastValue;
    int stateIndex;
    final UploadingFilesWorker worker;

    DoWorkContinuation(final UploadingFilesWorker worker, final Continuation continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(final Object lastValue) {
        this.lastValue = lastValue;
        this.stateIndex |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
