/*
 * Sends an authenticated DELETE for one item and, when the server reports success, drops the cache
 * data keyed by the stored folder id before handing off to the base success handling.
 * DeleteItemsTask creates one instance per item and runs it through the request executor, passing
 * the item path as the folder id.
 */
package app.sync.request;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONException;
import results.TaskResult;
import sync.cache.SyncCache;

public final class DeleteItemTask extends ApiRequest
{
    private final String token;
    private final String itemId;
    private final String folderId;
    private final String itemType;

    public DeleteItemTask(final String savedToken, final String itemKey, final String parentId, final String name)
    {
        token = savedToken;
        itemId = itemKey;
        folderId = parentId;
        itemType = name;
    }

    @Override
    public final int getResultCode()
    {
        return 3;
    }
    @Override
    public final TaskResult execute()
    {
        final Request.Builder request = newHttpRequest(RestClient.buildShareUrl("/" + itemType + itemId));
        request.method("DELETE", Util.EMPTY_REQUEST);
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, token);
        // Every delete sent by this task asks the server to force the deletion.
        request.addHeader("X-Force-Delete", "true");
        return send(request.build());
    }
    @Override
    protected final TaskResult parseSuccess(final Response response) throws IOException, JSONException
    {
        // The cache entry is removed before the base class builds the result, so it is gone even
        // if that later step throws.
        SyncCache.getInstance().removeData(folderId);
        return super.parseSuccess(response);
    }
}
