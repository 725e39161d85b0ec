/*
 * Picks one of three folder transfer requests and returns the result of its execute called with
 * remoteKey. Nothing goes through send, so parseResponse and the wipe check do not apply here.
 */
package app.sync.request;

import androidx.core.view.NetworkState;

import paths.PathUtils;
import results.TaskResult;
import file.listing.CachedFolderRequest;
import file.listing.FolderActionRequest;
import file.listing.SharedFolderRequest;

public final class TransferRequest extends ApiRequest {
    private final String remoteId;
    private final String remoteName;
    private final String localPath;
    private final String remoteKey;
    /**
     * True forces CachedFolderRequest for any path that is not an offline path, whatever the
     * network state.
     */
    private final boolean useFallback;

    public TransferRequest(String remoteId, String remoteName, String localPath, String remoteKey, boolean useFallback) {

        this.remoteId = remoteId;
        this.remoteName = remoteName;
        this.localPath = localPath;
        this.remoteKey = remoteKey;
        this.useFallback = useFallback;
    }

    @Override
    public final int getResultCode() {
        return 13;
    }

    @Override
    public final TaskResult execute() {
        // Online state is read once per call. For example, with useFallback false, a non-offline
        // remoteId uses FolderActionRequest when online and CachedFolderRequest when not.
        boolean folderActions = NetworkState.isOnline();
        // Shared paths get their own transfer; otherwise folder actions are used
        // when enabled and no fallback is requested, else the cached transfer.
        return (PathUtils.isOfflinePath(remoteId)
                ? new SharedFolderRequest(localPath)
                : !useFallback && folderActions
                        ? new FolderActionRequest(remoteId, remoteName, localPath)
                        : new CachedFolderRequest(remoteId, remoteName, localPath)).execute(remoteKey);
    }
}
