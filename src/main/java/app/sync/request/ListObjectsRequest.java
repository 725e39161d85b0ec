/*
 * Fetches one page of a folder listing, optionally filtered by a search string, from the /objects
 * endpoint. Each returned item goes into SyncCache and onto the parent's pending list. Result code
 * 0 means the listing is complete and 14 means more pages remain, judged against the server's
 * total_item_count.
 */
package app.sync.request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.errors.ErrorCodeException;
import okhttp3.Response;
import okhttp3.Request;
import utils.ResponseUtils;
import parse.ContactParser;
import paths.PathUtils;
import app.roots.RootConstants;
import app.sync.model.SyncItem;
import results.TaskResult;
import net.evvotec.sync.restclient.RestClient;
import sync.cache.SyncCache;

public final class ListObjectsRequest extends ApiRequest {
    private final String authToken;
    private final String folderPath;
    private final String pageNumber;
    private final String parentPath;
    private final String searchString;

    public ListObjectsRequest(String authToken, String folderPath, String parentPath, String searchString, String pageNumber) {
        this.authToken = authToken;
        this.folderPath = folderPath;
        this.parentPath = parentPath;
        this.searchString = searchString;
        this.pageNumber = pageNumber;
    }

    private String buildQuery() throws UnsupportedEncodingException {
        HashMap map = new HashMap();
        map.put("search_string", this.searchString);
        map.put("page_number", this.pageNumber);
        // Page size 50 must stay equal to the 50 used for page arithmetic in parseSuccess.
        map.put("page_size", String.valueOf(50));
        map.put("include_trashed", "0");
        map.put("exclude_obsolete", "1");
        return RestClient.toEncodedQueryString(map);
    }

    @Override
    public final TaskResult execute() throws ErrorCodeException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder("/objects");
        String folderPath = this.folderPath;
        if (PathUtils.isRootPath(folderPath)) {
            sb.append("/*/");
            sb.append(PathUtils.getName(folderPath));
        } else {
            sb.append(folderPath);
        }
        sb.append("/**");
        Request.Builder request = ApiRequest.newHttpRequest(RestClient.buildEncodedShareUri(sb.toString(), buildQuery()).toString());
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, this.authToken);
        return send(request.build());
    }

    @Override
    public final int getResultCode() {
        return 12;
    }

    @Override
    protected final TaskResult parseSuccess(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new TaskResult(7);
        }
        String body = ResponseUtils.readBody(response);
        if (body.length() == 0) {
            return new TaskResult(7);
        }
        JSONObject json = new JSONObject(body);
        // Lowered by one for each item the parser rejects, so skipped entries do not keep the
        // listing from counting as complete.
        int totalCount = json.getInt("total_item_count");
        JSONArray items = json.getJSONArray("items");
        ArrayList parsedItems = new ArrayList();
        int index = 0;
        while (index < items.length()) {
            String itemParent = this.parentPath;
            JSONObject itemJson = items.getJSONObject(index);
            String path = itemJson.getString("path");
            String resolvedParent;
            // An absolute path gives its parent directly; a relative one is mapped through a
            // cached root folder whose key contains it.
            if (PathUtils.isAbsolutePath(path)) {
                resolvedParent = PathUtils.getParentPath(path);
            } else {
                SyncCache syncCache = SyncCache.getInstance();
                String[] roots = RootConstants.ROOTS;
                // Finds the root folder that contains this path
                SyncItem root = null;
                search:
                for (int rootIndex = 0; rootIndex < 7; rootIndex++) {
                    List rootItems = syncCache.getItems(PathUtils.getRootPath(roots[rootIndex]));
                    if (rootItems != null) {
                        Iterator it = rootItems.iterator();
                        while (it.hasNext()) {
                            SyncItem candidate = (SyncItem) it.next();
                            if (candidate.isFolder() && PathUtils.isInside(path, candidate.getKey())) {
                                root = candidate;
                                break search;
                            }
                        }
                    }
                }
                if (root != null) {
                    // The folder's key is swapped for its path before the parent is taken. For key
                    // k1 with path /Docs, item k1/a/b.txt becomes /Docs/a/b.txt with parent
                    // /Docs/a.
                    resolvedParent = PathUtils.getParentPath(path.replace(root.getKey(), root.getPath()));
                } else {
                    resolvedParent = null;
                }
            }
            // When no parent can be resolved, the request's own parentPath is used.
            if (resolvedParent != null) {
                itemParent = resolvedParent;
            }
            // Permissions are parsed against the raw path from the server, not the resolved one.
            if (itemJson.has("permissions")) {
                JSONArray permissions = itemJson.getJSONArray("permissions");
                for (int permissionIndex = 0; permissionIndex < permissions.length(); permissionIndex++) {
                    ContactParser.parsePermission(permissions.getJSONObject(permissionIndex), path, false);
                }
            }
            SyncItem syncItem = ContactParser.parseItem(itemJson, itemParent);
            if (syncItem != null) {
                // Flags come from the cached state for the item's key, and the item is cached
                // under the parent of its resolved path.
                syncItem.setFlags(SyncCache.getInstance().getState(syncItem.getKey()));
                parsedItems.add(syncItem);
                SyncCache.getInstance().addItem(PathUtils.getParentPath(syncItem.getPath()), syncItem);
            } else {
                totalCount--;
            }
            index++;
        }
        String parentPath = this.parentPath;
        // Gives the parent an empty entry first if it has none, so the pending list below can be
        // read.
        if (SyncCache.getInstance().isMissing(parentPath)) {
            SyncCache.getInstance().putNameItems(parentPath, new ArrayList<>());
        }
        List pendingItems = SyncCache.getInstance().getPendingItems(parentPath);
        // A trailing item of type 4 from an earlier page is dropped before the new page is
        // appended, so it does not end up between pages.
        if (!pendingItems.isEmpty() && ((SyncItem) pendingItems.get(pendingItems.size() - 1)).getType() == 4) {
            pendingItems.remove(pendingItems.size() - 1);
        }
        pendingItems.addAll(parsedItems);
        // Complete when enough items are pending or pageNumber × 50 reaches the total. With a
        // total of 95, page 2 gives 100 ≥ 95 and code 0; page 1 gives 50 < 95 and code 14 unless
        // 95 items are already pending. pageNumber must parse as an integer.
        return new TaskResult((pendingItems.size() >= totalCount || Integer.parseInt(this.pageNumber) * 50 >= totalCount) ? 0 : 14);
    }
}
