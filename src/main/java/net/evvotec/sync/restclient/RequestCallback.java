/*
 * Callbacks through which RequestFragment reports a request's running, progress and finished
 * states to its activity.
 */
package net.evvotec.sync.restclient;

import results.TaskResult;

public interface RequestCallback {

    void onRequestFinished(int requestId, TaskResult response);

    void onRequestProgress();

    void onRequestRunning(int requestId);

}
