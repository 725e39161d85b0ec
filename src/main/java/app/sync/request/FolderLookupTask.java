/*
 * Checks whether a named entry exists in its parent folder on the server, deleted entries
 * included. execute requests the listing of targetPath's parent with include_deleted=1.
 * parseSuccess then scans it for the first entry whose name equals the one taken from the
 * constructor's path argument.
 */
package app.sync.request;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import paths.PathUtils;
import results.FolderStateResult;
import results.TaskResult;
import utils.ResponseUtils;

public final class FolderLookupTask extends ApiRequest {
    private final String token;
    private final String normalizedPath;
    private final String targetPath;

    public FolderLookupTask(String token, String targetPath, String path) {
        super();
        this.token = token;
        // Only the name part of path is kept and matched against entry names; targetPath is used
        // only to find the parent folder.
        String normalized = PathUtils.getName(path);
        this.normalizedPath = normalized;
        this.targetPath = targetPath;
    }

    @Override
    public int getResultCode() {
        return 50;
    }

    @Override
    public TaskResult execute() throws UnsupportedEncodingException {
        // Deleted entries are requested too, so a deleted match can be reported instead of code
        // 15.
        HashMap hashMapString = new HashMap();
        hashMapString.put("include_deleted", "1");

        String pathKey = PathUtils.getParentPath(targetPath);
        String path = "/folder" + pathKey;
        String shareUrl = RestClient.buildShareUri(path, RestClient.toEncodedQueryString(hashMapString)).toString();

        Request.Builder request = ApiRequest.newHttpRequest(shareUrl);
        RestClient.addCommonHeaders(request);

        String string2 = token;
        RestClient.addAuthHeader(request, string2);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected TaskResult parseSuccess(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        }
        String readBody = ResponseUtils.readBody(response);
        if (readBody.length() == 0) {
            return new TaskResult(7);
        }
        // The array body is wrapped as the value of a Result key so that JSONObject can read it.
        StringBuilder builder = new StringBuilder("{").append("Result:").append(readBody).append("}");
        JSONObject jsonObject = new JSONObject(builder.toString());
        JSONArray array = jsonObject.getJSONArray("Result");
        for (int count = 0; count < array.length(); count++) {
            JSONObject entry = array.getJSONObject(count);
            String entryPath = PathUtils.getName(entry.getString("path"));
            // The first name match decides the result, whatever its type. An entry without a type
            // or path makes the whole parse throw JSONException.
            boolean equals = TextUtils.equals(entryPath, normalizedPath);
            if (!equals) {
                continue;
            }
            String type = entry.getString("type");
            boolean deleted = entry.optBoolean("deleted", false);
            boolean isFolder = "folder".equals(type);
            // FolderStateResult carries only the deleted flag, which defaults to false when the
            // field is absent.
            return new FolderStateResult(deleted);
        }
        // When no entry has that name, the result is code 15.
        return new TaskResult(15);
    }
}
