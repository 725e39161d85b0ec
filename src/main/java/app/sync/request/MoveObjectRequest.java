/*
 * Renames or moves a file or folder on the server with a PATCH to the objects endpoint, after
 * settling which name to use. reconcileState asks the server for an available name. When that name
 * differs from the current one, it checks through FolderLookupTask whether the local and remote
 * paths are already at the same location, and if so it keeps the current name. execute rewrites
 * both paths with the chosen name and sends the request. On success, parseSuccess renames the
 * entry in the cache.
 */
package app.sync.request;

import android.text.TextUtils;

import sync.cache.SyncCache;

import java.io.IOException;

import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import results.FolderStateResult;
import results.NameResult;
import results.TaskResult;
import paths.PathUtils;

public final class MoveObjectRequest extends ApiRequest {
    private final String endpoint = "objects";
    private boolean isFolder;
    /**
     * localPath and remotePath are replaced in execute by the reconciled names, and parseSuccess
     * passes those new values to the cache.
     */
    private String localPath;
    private final String rootPath;
    private String remotePath;
    private final String token;

    private final String alternatePath;

    public MoveObjectRequest(String token, String rootPath, String alternatePath, String localPath, String remotePath, boolean isFolder) {
        this.token = token;
        this.rootPath = rootPath;
        this.alternatePath = alternatePath;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.isFolder = isFolder;
    }

    /**
     * Returns a NameResult with the name to use, or the first failing result. When the available
     * name equals the current last segment, the AvailableNameRequest result, already a NameResult,
     * is returned as it is.
     */
    private TaskResult reconcileState() {
        String remotePath = this.remotePath;
        boolean isFolder = this.isFolder;
        String type = isFolder ? "folder" : "file";
        TaskResult executeRequest = RequestExecutorService.executeRequest(new AvailableNameRequest(this.token, remotePath, type));
        if (executeRequest.getCode() == 0) {
            String currentName = PathUtils.getName(this.remotePath);
            String availableName = ((NameResult) executeRequest).getName();
            if (!TextUtils.equals(availableName, currentName)) {
                String token = this.token;
                executeRequest = RequestExecutorService.executeRequest(new FolderLookupTask(token, this.localPath, remotePath));
                if (executeRequest.getCode() == 0) {
                    if (((FolderStateResult) executeRequest).isSameLocation()) {
                        availableName = currentName;
                    }
                    return new NameResult(availableName);
                }
            }
        }
        return executeRequest;
    }

    @Override
    public final TaskResult execute() throws JSONException {
        TaskResult reconcileState = reconcileState();
        if (reconcileState.getCode() != 0) {
            return reconcileState;
        }
        // Both paths are rebuilt from their parent path and the reconciled name. The casts rely on
        // every code 0 result of reconcileState being a NameResult.
        this.localPath = PathUtils.join(null, PathUtils.getParentPath(this.localPath), ((NameResult) reconcileState).getName());
        this.remotePath = PathUtils.join(null, PathUtils.getParentPath(this.remotePath), ((NameResult) reconcileState).getName());
        String str = this.rootPath;
        // When a root path is set and the alternate path's parent is the filesync root, the URL
        // uses the alternate path and the body sends the remote path. Otherwise the URL uses the
        // root path and the body sends the local path. The body choice below repeats this test, so
        // the two must change together.
        if (!PathUtils.isEmpty(str)) {
            String alternate = this.alternatePath;
            if (PathUtils.isRoot(PathUtils.getParentPath(alternate), "filesync")) {
                str = alternate;
            }
        }
        okhttp3.Request.Builder clientJavaRequest = newHttpRequest(RestClient.buildShareUrl("/" + this.endpoint + str));
        JSONObject jSONObject = new JSONObject();
        boolean useAlternate = !PathUtils.isEmpty(this.rootPath) && PathUtils.isRoot(PathUtils.getParentPath(this.alternatePath), "filesync");
        jSONObject.put("path", useAlternate ? this.remotePath : this.localPath);
        clientJavaRequest.method("PATCH", okhttp3.RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jSONObject.toString()));
        RestClient.addCommonHeaders(clientJavaRequest);
        RestClient.addAuthHeader(clientJavaRequest, this.token);
        return send(clientJavaRequest.build());
    }

    @Override
    public final int getResultCode() {
        return 49;
    }

    @Override
    protected final TaskResult handleError(okhttp3.Response httpResponse) {
        // A name the server refuses maps to 11, as for a new folder.
        String errorCode = httpResponse.header("X-Error-Code", "");
        return errorCode.contains("InvalidName") ? new TaskResult(11) : super.handleError(httpResponse);
    }

    @Override
    protected final TaskResult parseSuccess(okhttp3.Response httpResponse) throws IOException, JSONException {
        // The cache is renamed only after the server accepted the change.
        SyncCache.getInstance().rename(this.rootPath, this.alternatePath, this.localPath, this.remotePath);
        return super.parseSuccess(httpResponse);
    }
}
