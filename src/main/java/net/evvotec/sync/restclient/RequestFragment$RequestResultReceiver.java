/*
 * ResultReceiver that forwards a request's status codes to its RequestFragment on the handler it
 * was built with: 1 for running, 2 for finished with a TaskResult under EXTRA_RESPONSE, 3 for
 * progress; any other code is ignored.
 */
package net.evvotec.sync.restclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import results.TaskResult;

class RequestFragment$RequestResultReceiver extends ResultReceiver {
    /**
     * Once cancel sets it, every later result is dropped, so a replaced or cancelled request no
     * longer reaches the fragment.
     */
    private boolean cancelled;

    final RequestFragment owner;

    public RequestFragment$RequestResultReceiver(RequestFragment owner, Handler handler, String label) {
        super(handler);
        this.owner = owner;
    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        if (!cancelled) {
            switch (resultCode) {
            case 1: // running
                RequestFragment.deliverRunning(owner);
                return;

            case 2: // finished
                RequestFragment.deliverResponse(owner, (TaskResult) resultData.getSerializable("EXTRA_RESPONSE"));
                return;

            case 3: // progress
                RequestFragment.deliverProgress(owner, resultData.getInt("EXTRA_PROGRESS", 0));
                return;
            }
        }
    }

}
