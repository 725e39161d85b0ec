/*
 * Runnable that hands its bundle to onCancelled of the request held by an ExecutorCompletionTask,
 * which it reaches through that task's static accessor.
 */
package net.evvotec.sync.services;

import android.os.Bundle;

final class ResultDeliveryTask implements Runnable {
    final ExecutorCompletionTask owner;

    final Bundle bundle;

    ResultDeliveryTask(ExecutorCompletionTask task, Bundle bundle) {
        this.owner = task;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        ExecutorCompletionTask.getRequest(this.owner).onCancelled(this.bundle);
    }
}
