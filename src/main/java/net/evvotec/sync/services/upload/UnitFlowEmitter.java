/*
 * A zero-argument callback that, when invoked, emits a Unit signal into the queue manager's
 * pending channel through tryEmit and returns Unit.
 */
package net.evvotec.sync.services.upload;

final class UnitFlowEmitter extends kotlin.jvm.internal.Lambda implements callbacks.Callback {
    final UploadQueueManager interactor;

    UnitFlowEmitter(UploadQueueManager interactor) {
        super(0);
        this.interactor = interactor;
    }

    @Override
    public final Object invoke() {
        UploadQueueManager.getPendingChannel(this.interactor).tryEmit(kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }
}
