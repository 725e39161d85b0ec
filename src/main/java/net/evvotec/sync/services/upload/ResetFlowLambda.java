package net.evvotec.sync.services.upload;

final class ResetFlowLambda extends kotlin.jvm.internal.Lambda implements callbacks.Callback {
    final UploadQueueManager interactor;

    ResetFlowLambda(UploadQueueManager interactor) {
        super(0);
        this.interactor = interactor;
    }

    @Override
    public final Object invoke() {
        // Called on upload progress and when a file upload restarts; asks for the shown progress
        // to be refreshed.
        UploadQueueManager.getPendingChannel(this.interactor).tryEmit(kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }
}
