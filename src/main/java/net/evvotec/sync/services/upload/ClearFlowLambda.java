package net.evvotec.sync.services.upload;

final class ClearFlowLambda extends kotlin.jvm.internal.Lambda implements callbacks.Callback {
    final UploadQueueManager interactor;

    ClearFlowLambda(UploadQueueManager interactor) {
        super(0);
        this.interactor = interactor;
    }

    @Override
    public final Object invoke() {
        // Progress of the camera file being uploaded; asks for the shown progress to be refreshed.
        UploadQueueManager.getPendingChannel(this.interactor).tryEmit(kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }
}
