/*
 * Applies one permission level on a folder to a list of users by running a SetPermissionRequest
 * for each in turn, skipping null entries and the current user.
 */
package app.sync.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import storage.model.SharedUser;
import org.json.JSONException;
import results.TaskResult;
import sharing.PermissionLevel;

public final class SetPermissionsRequest extends ApiRequest {
    private final List grantees;
    private final String folderId;
    private final PermissionLevel permissionLevel;
    private final String token;

    public SetPermissionsRequest(String token, String folderId, PermissionLevel permissionLevel, ArrayList grantees) {
        this.token = token;
        this.folderId = folderId;
        this.permissionLevel = permissionLevel;
        this.grantees = grantees;
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException, JSONException {
        // A null list, or one holding only nulls and the current user, returns code 0 without any
        // request. Code 31 counts as done, so an existing permission does not stop the loop. The
        // first other error is returned at once, and grants already made stay in place.
        List list = this.grantees;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                SharedUser sharedUser = (SharedUser) it.next();
                if (sharedUser != null && !sharedUser.isCurrentUser()) {
                    TaskResult result = new SetPermissionRequest(this.token, this.folderId, sharedUser.getIdentity(), sharedUser.getEmail(), this.permissionLevel).execute();
                    int code = result.getCode();
                    if (code != 0 && code != 31) {
                        return result;
                    }
                }
            }
        }
        return new TaskResult(0);
    }

    @Override
    public final int getResultCode() {
        return 46;
    }
}
