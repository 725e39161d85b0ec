/*
 * Registers the device through a DeviceRegisterTask, first fetching a push token when push is
 * enabled in the stored preferences. The running task is kept in a field, so cancel sets the
 * inherited cancelled flag and then forwards the cancel to that task if execute has already
 * created it.
 */
package app.sync.request;

import net.evvotec.sync.services.RequestExecutorService;

import results.TaskResult;
import results.TokenResult;

public final class CancelableRequest extends ApiRequest {
    private DeviceRegisterTask activeRequest = null;
    private final String path;
    private final String parameter;
    private final String token;

    public CancelableRequest(String token, String path, String parameter) {
        this.token = token;
        this.path = path;
        this.parameter = parameter;
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
        DeviceRegisterTask deviceRegisterTask = this.activeRequest;
        if (deviceRegisterTask != null) {
            deviceRegisterTask.cancel();
        }
    }

    @Override
    public final TaskResult execute() {
        String pushToken;
        if (androidx.core.util.SyncPrefs.isPushEnabled()) {
            TaskResult executeRequest = RequestExecutorService.executeRequest(new FcmTokenRequest());
            // A failed token fetch sends an empty token instead of failing the registration, the
            // same as when push is off.
            pushToken = executeRequest.getCode() == 0 ? ((TokenResult) executeRequest).getToken() : "";
        } else {
            pushToken = "";
        }
        // The task is stored before it runs so that a cancel arriving during the request can reach
        // it.
        this.activeRequest = new DeviceRegisterTask(this.token, this.path, this.parameter, pushToken);
        return RequestExecutorService.executeRequest(this.activeRequest);
    }

    @Override
    public final int getResultCode() {
        return 38;
    }
}
