/*
 * Registers this device with the sync server, loads the current account into SyncCache, then runs
 * a folder sync. Each of the three steps is a sub-request run through RequestExecutorService, in
 * that order. A step starts only after the previous one returned code 0; any other code is
 * returned unchanged and ends the chain. currentTask is set to each sub-request just before it
 * runs, so cancel can reach whichever step is in progress.
 */
package app.sync.request;

import android.os.Build;

import sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import results.AccountResult;
import results.TaskResult;

public final class DeviceRegisterTask extends ApiRequest {

    private final String deviceToken;
    private final String pushId;
    private final String appVersion;
    private final String appId;
    /**
     * Null until the first step starts; afterwards it keeps pointing at the last sub-request, even
     * once execute has returned.
     */
    private ApiRequest currentTask = null;

    public DeviceRegisterTask(String deviceToken, String pushId, String appId, String appVersion) {
        this.deviceToken = deviceToken;
        this.pushId = pushId;
        this.appVersion = appVersion;
        this.appId = appId;
    }

    @Override
    public int getResultCode() {
        return 30;
    }

    @Override
    public TaskResult execute() {
        SyncCache cache = SyncCache.getInstance();
        String syncUrl = cache.getSyncUrl();
        String deviceToken = this.deviceToken;
        String clientVersion = RestClient.getAppVersion();
        String device = Build.PRODUCT;
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        int osCode = Build.VERSION.SDK_INT;
        // The registration carries the cached sync URL, the client version from RestClient, the
        // Build product, model, release string and SDK level, and the appVersion given to the
        // constructor; RestClient.getAppVersion and the appVersion field are separate values.
        ClientRegistrationRequest clientRegistrationRequest = new ClientRegistrationRequest(
                deviceToken,
                syncUrl,
                clientVersion,
                device,
                model,
                osVersion,
                osCode,
                appVersion);
        currentTask = clientRegistrationRequest;
        TaskResult taskResult = RequestExecutorService.executeRequest(clientRegistrationRequest);
        int code = taskResult.getCode();
        boolean result = code != 0;
        if (result) {
            return taskResult;
        }

        FetchCurrentUserTask userTask = new FetchCurrentUserTask(deviceToken);
        currentTask = userTask;
        TaskResult taskResult2 = RequestExecutorService.executeRequest(userTask);
        int code2 = taskResult2.getCode();
        boolean result2 = code2 != 0;
        if (result2) {
            return taskResult2;
        }
        // The cast relies on FetchCurrentUserTask returning an AccountResult whenever its code is
        // 0. The account id, name, timestamp and mode are written to SyncCache before the folder
        // sync starts.
        AccountResult accountResult = (AccountResult) taskResult2;
        String accountId = accountResult.getAccountId();
        cache.setAccountId(accountId);
        String accountName = accountResult.getAccountName();
        cache.setAccountName(accountName);
        long timestamp = accountResult.getTimestamp();
        cache.setTimestamp(timestamp);
        int mode = accountResult.getMode();
        cache.setMode(mode);
        SyncFolderTask syncTask = new SyncFolderTask(deviceToken, pushId, appId);
        currentTask = syncTask;
        // The folder sync's result becomes this task's result, whatever its code.
        return RequestExecutorService.executeRequest(syncTask);
    }

    @Override
    public void cancel() {
        // Sets this task's own flag and forwards the cancel to the sub-request in currentTask;
        // before the first step starts, nothing is forwarded.
        cancelled = true;
        ApiRequest apiRequest = currentTask;
        if (apiRequest != null) {
            apiRequest.cancel();
        }
    }
}
