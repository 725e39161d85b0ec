package net.evvotec.sync.services.upload;

final class UnitFlowEmitter extends c6.m_2 implements b6.a_2 {
    final UploadQueueManager interactor;

    UnitFlowEmitter(UploadQueueManager interactor) {
        super(0);
        this.interactor = interactor;
    }

    @Override
    public final Object invoke() {
        // Pushes a unit value into the interactor's refresh requests, so each call asks for one
        // refresh.
        UploadQueueManager.getRefreshRequests(this.interactor).tryEmit(p5.k_2.a);
        return p5.k_2.a;
    }
}
