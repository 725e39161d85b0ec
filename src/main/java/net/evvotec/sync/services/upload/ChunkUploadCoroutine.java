/*
 * Suspendable two-argument lambda that first rethrows any failure passed in as its resume value,
 * then broadcasts an upload-stalled notice through FileUploadReceiver and returns Unit. create
 * makes a fresh instance for each call and invoke starts that instance with Unit. As a result no
 * state carries over between runs, and with no suspension points the body completes in a single
 * step.
 */
package net.evvotec.sync.services.upload;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import progress.UploadNotifications;

import net.evvotec.sync.util.broadcasts.FileUploadReceiver;

@DebugMetadata(c = "net.evvotec.sync.services.upload.UploadingFilesWorker$doWork$2$chunkUploadingJob$1", f = "UploadingFilesWorker.kt", l = {  }, m = "invokeSuspend")
final class ChunkUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    ChunkUploadCoroutine(final Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new ChunkUploadCoroutine(continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((ChunkUploadCoroutine)this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        ResultKt.throwOnFailure(o);
        // Reading UploadNotifications.INSTANCE forces that class to initialize before the
        // broadcast is sent.
        UploadNotifications.INSTANCE.getClass();
        FileUploadReceiver.sendUploadStalled();
        return Unit.INSTANCE;
    }
}
