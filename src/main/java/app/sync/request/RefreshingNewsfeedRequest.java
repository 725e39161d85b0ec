/*
 * Runs a PermissionListTask and then, only if it returned code 0, fetches the first newsfeed page
 * through NewsfeedRequest. It returns either the failing permission result or the feed result. The
 * one-argument constructor asks for 1000 events per page.
 */
package app.sync.request;

import net.evvotec.sync.services.RequestExecutorService;

import results.TaskResult;

public final class RefreshingNewsfeedRequest extends ApiRequest {
    private final String token;
    private final int page = 1;
    private final int pageSize;

    public RefreshingNewsfeedRequest(String token) {
        this(token, 1000);
    }

    public RefreshingNewsfeedRequest(String token, int pageSize) {
        this.token = token;
        this.pageSize = pageSize;
    }

    @Override
    public final TaskResult execute() {
        String token = this.token;
        TaskResult executeRequest = RequestExecutorService.executeRequest(new PermissionListTask(token, true));
        // The permission step must succeed first, because a failure there is returned without any
        // newsfeed request being made.
        return executeRequest.getCode() != 0 ? executeRequest : RequestExecutorService.executeRequest(new NewsfeedRequest(token, this.page, this.pageSize));
    }

    @Override
    public final int getResultCode() {
        return 32;
    }
}
