/*
 * Fetches one page of the newsfeed with a POST and turns the returned events into typed feed items
 * for a NewsfeedResult. parseSuccess walks the events in server order and maps each path into the
 * local tree when the event came through a linked share. It then picks an item class from the
 * action and type, and drops events it has no class for. A set of lowercased paths collects places
 * whose later events are hidden; a folder move rewrites the entries under its new path to start
 * with the old path. An event that fails to parse is logged and skipped without failing the page.
 */
package app.sync.request;

import android.text.TextUtils;

import sync.cache.SyncCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.evvotec.sync.restclient.RestClient;

import utils.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionFormatter;
import results.NewsfeedResult;
import results.TaskResult;
import renritro.AcceptShareItem;
import renritro.AddedFileItem;
import renritro.AddedFolderItem;
import renritro.MoveOrRenameItem;
import renritro.SetPermissionItem;
import renritro.ShareItem;
import renritro.SharedItem;
import renritro.StopCollaboratingItem;
import renritro.UnsharedItem;
import renritro.UpdatedFileItem;
import renritro.WebLinkCreatedItem;
import renritro.WebLinkDeletedItem;
import renritro.WebLinkExpiredItem;
import renritro.WebLinkUpdatedItem;
import paths.PathUtils;

public final class NewsfeedRequest extends ApiRequest {
    private final int page;
    private final int pageSize;
    private final String token;

    public NewsfeedRequest(String token, int page, int pageSize) {
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Only entries starting with oldPrefix in lower case are rewritten; the set already holds
     * lowercased paths, so mixed-case arguments still match. For example, with an entry /new/f and
     * oldPrefix /New, the entry matches. Matches are removed through the iterator and collected in
     * a second set that is added back after the loop, so the set is never changed while being
     * iterated.
     */
    private static void replacePrefix(HashSet<String> hashSet, String oldPrefix, String newPrefix) {
        HashSet hashSet2 = new HashSet();
        Iterator<String> it = hashSet.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (next.startsWith(oldPrefix.toLowerCase())) {
                it.remove();
                hashSet2.add(PathUtils.replacePrefix(next, oldPrefix.toLowerCase(), newPrefix.toLowerCase()));
            }
        }
        hashSet.addAll(hashSet2);
    }

    @Override
    public final TaskResult execute() throws JSONException {
        okhttp3.Request.Builder clientJavaRequest = newHttpRequest(RestClient.buildShareUrl("/get_newsfeed"));
        JSONObject jSONObject = new JSONObject();
        // The page number and size are sent exactly as the caller passed them.
        jSONObject.put("page_number", this.page);
        jSONObject.put("page_size", this.pageSize);
        clientJavaRequest.method("POST", okhttp3.RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jSONObject.toString()));
        RestClient.addCommonHeaders(clientJavaRequest);
        RestClient.addAuthHeader(clientJavaRequest, this.token);
        return send(clientJavaRequest.build());
    }

    @Override
    public final int getResultCode() {
        return 31;
    }

    @Override
    protected final TaskResult parseSuccess(okhttp3.Response httpResponse) throws IOException, JSONException {
        ShareItem createLinkedItem;
        // A missing or empty body gives code 7 instead of a parse failure.
        if (httpResponse.body() == null) {
            return new TaskResult(7);
        }
        String body = ResponseUtils.readBody(httpResponse);
        if (body.length() == 0) {
            return new TaskResult(7);
        }
        // A body that is not an object with an items array throws JSONException out of this
        // method. This differs from errors in single events, which are caught inside the loop.
        JSONArray jSONArray = new JSONObject(body).getJSONArray("items");
        ArrayList arrayList = new ArrayList();
        // Events for paths in this set are skipped
        HashSet<String> hashSet = new HashSet<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String type = jSONObject.getString("type");
                String action = jSONObject.getString("action");
                // Fields read with getString are required, and a missing one drops just this event
                // through the catch below. The optString fields default to empty strings.
                long date = ResponseUtils.parseDate(jSONObject.getString("date"));
                String userIdentity = jSONObject.getString("user_identity");
                String userDisplayName = jSONObject.getString("user_display_name");
                String path = jSONObject.getString("path");
                String linkPath = jSONObject.optString("link_path", "");
                String oldPath = jSONObject.optString("old_path", "");
                String targetPath = jSONObject.optString("target_path", "");
                // Items under a linked share are placed below the link, minus the share's own folder depth
                String resolvedPath = path;
                if (!TextUtils.isEmpty(linkPath)) {
                    // Without a cached entry for the link path, the server path is used unchanged.
                    PermissionFormatter share = SyncCache.getInstance().getData(linkPath);
                    if (share != null) {
                        String sharePath = share.getKey();
                        // depth is one plus each slash strictly between the first and last
                        // characters of the share key. For example, /a/b/ and /a/b both give 2,
                        // and an empty key gives 0.
                        int depth;
                        if (!TextUtils.isEmpty(sharePath)) {
                            depth = 1;
                            for (int j = 1; j < sharePath.length() - 1; j++) {
                                if (sharePath.charAt(j) == '/') {
                                    depth++;
                                }
                            }
                        } else {
                            depth = 0;
                        }
                        resolvedPath = PathUtils.join(linkPath, PathUtils.removeLeadingSegments(depth, path));
                    }
                }
                // The display path switches to target_path when one is given, except for
                // permission updates, which keep the event's own path. resolvedPath, used for
                // hiding and matching, is not affected.
                if (!TextUtils.isEmpty(targetPath) && (!"updated".equals(action) || !"permission".equals(type))) {
                    path = targetPath;
                }
                // Lookup is an exact match on the lowercased resolved path. A hidden event yields
                // no item, but a move at that path still rewrites the set so the entry then
                // carries the old path.
                if (hashSet.contains(resolvedPath.toLowerCase())) {
                    if ("moved".equals(action)) {
                        replacePrefix(hashSet, resolvedPath, oldPath);
                    }
                } else {
                    int actionType;
                    // Each action string selects one branch below; any other action maps to -1 and
                    // yields no item.
                    switch (action) {
                        case "expired":
                            actionType = 0;
                            break;
                        case "updated":
                            actionType = 1;
                            break;
                        case "moved":
                            actionType = 2;
                            break;
                        case "created":
                            actionType = 3;
                            break;
                        case "deleted":
                            actionType = 4;
                            break;
                        default:
                            actionType = -1;
                            break;
                    }
                    if (actionType == 0) {
                        // Only weblink permission expirations become items; every other expired
                        // event is dropped.
                        if ("permission".equals(type)) {
                            String granteeType = jSONObject.getString("grantee_type");
                            boolean isFile = "file".equals(jSONObject.getString("target_type"));
                            if ("weblink".equals(granteeType)) {
                                createLinkedItem = new WebLinkExpiredItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, android.support.v4.media.PolicyLevel.fromName(jSONObject.optString("level")));
                            } else {
                                createLinkedItem = null;
                            }
                        } else {
                            createLinkedItem = null;
                        }
                    } else if (actionType == 1) {
                        if ("file".equals(type)) {
                            // File updates carry the new size and the parsed modification date.
                            // Folder or other updates fall through to the permission check or are
                            // dropped.
                            createLinkedItem = new UpdatedFileItem(date, userIdentity, userDisplayName, path, resolvedPath, jSONObject.getLong("size"), ResponseUtils.parseDate(jSONObject.getString("modification_date")));
                        } else if ("permission".equals(type)) {
                            String granteeType = jSONObject.getString("grantee_type");
                            boolean isFile = "file".equals(jSONObject.getString("target_type"));
                            if ("weblink".equals(granteeType)) {
                                int level = android.support.v4.media.PolicyLevel.fromName(jSONObject.optString("level"));
                                // password and expiration_date become null when absent, and the
                                // level is read by PolicyLevel from the optional level field.
                                createLinkedItem = new WebLinkUpdatedItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, jSONObject.optString("password", null), jSONObject.optString("expiration_date", null), level);
                            } else if ("external_share".equals(granteeType)) {
                                // An external share is shown as a weblink update with no password
                                // or expiry and a fixed level of 1.
                                createLinkedItem = new WebLinkUpdatedItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, null, null, 1);
                            } else {
                                // Other permission changes are shown only when the event is marked
                                // is_linked or came through a linked share. A missing grantee
                                // display name reads as Unknown name.
                                if (jSONObject.optBoolean("is_linked", false) || !TextUtils.isEmpty(linkPath)) {
                                    createLinkedItem = new SetPermissionItem(date, userIdentity, userDisplayName, path, resolvedPath, jSONObject.getString("grantee_identity"), jSONObject.optString("grantee_display_name", "Unknown name"), PermissionFormatter.parseLevel(jSONObject.getString("level")), isFile);
                                } else {
                                    createLinkedItem = null;
                                }
                            }
                        } else {
                            createLinkedItem = null;
                        }
                    } else if (actionType == 2) {
                        // Only folder moves rewrite the hidden set, replacing the new path prefix
                        // with the old one; file moves leave the set alone.
                        boolean isFile = "file".equals(jSONObject.getString("type"));
                        createLinkedItem = new MoveOrRenameItem(date, userIdentity, userDisplayName, path, resolvedPath, oldPath, isFile);
                        if (!isFile) {
                            replacePrefix(hashSet, resolvedPath, oldPath);
                        }
                    } else if (actionType == 3) {
                        if ("file".equals(type)) {
                            // Created files, like updated files, require size and
                            // modification_date, or the event is dropped.
                            createLinkedItem = new AddedFileItem(date, userIdentity, userDisplayName, path, resolvedPath, jSONObject.getLong("size"), ResponseUtils.parseDate(jSONObject.getString("modification_date")));
                        } else {
                            if ("folder".equals(type)) {
                                createLinkedItem = new AddedFolderItem(date, userIdentity, userDisplayName, path, resolvedPath);
                            } else if ("permission".equals(type)) {
                                String granteeType = jSONObject.getString("grantee_type");
                                boolean isFile = "file".equals(jSONObject.getString("target_type"));
                                if ("weblink".equals(granteeType)) {
                                    createLinkedItem = new WebLinkCreatedItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, android.support.v4.media.PolicyLevel.fromName(jSONObject.optString("level")));
                                } else {
                                    if ("external_share".equals(granteeType)) {
                                        createLinkedItem = new WebLinkCreatedItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, 1);
                                    } else {
                                        // A new direct share is shown only when the current
                                        // account made it or it came through a linked share. The
                                        // account name here comes from SyncCache.
                                        if (SyncCache.getInstance().getAccountName().equals(userIdentity) || !TextUtils.isEmpty(linkPath)) {
                                            createLinkedItem = new SharedItem(date, userIdentity, userDisplayName, path, resolvedPath, jSONObject.getString("grantee_identity"), jSONObject.getString("grantee_display_name"), PermissionFormatter.parseLevel(jSONObject.getString("level")), isFile);
                                        } else {
                                            createLinkedItem = null;
                                        }
                                    }
                                }
                            } else {
                                if ("link".equals(type)) {
                                    // A created link event becomes an accept-share item; any other
                                    // created type is dropped.
                                    createLinkedItem = new AcceptShareItem(date, userIdentity, userDisplayName, path, resolvedPath);
                                } else {
                                    createLinkedItem = null;
                                }
                            }
                        }
                    } else if (actionType == 4) {
                        if ("permission".equals(type)) {
                            String granteeType = jSONObject.getString("grantee_type");
                            boolean isFile = "file".equals(jSONObject.getString("target_type"));
                            if ("weblink".equals(granteeType)) {
                                // Weblink and external-share removals both hide the resolved path
                                // from later events.
                                createLinkedItem = new WebLinkDeletedItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, android.support.v4.media.PolicyLevel.fromName(jSONObject.optString("level")));
                                // This adds the lowercased resolved path, so it matches later
                                // lowercased lookups.
                                hashSet.add(resolvedPath.toLowerCase());
                            } else {
                                if ("external_share".equals(granteeType)) {
                                    createLinkedItem = new WebLinkDeletedItem(date, userIdentity, userDisplayName, path, resolvedPath, isFile, 1);
                                    hashSet.add(resolvedPath.toLowerCase());
                                } else {
                                    String granteeIdentity = jSONObject.getString("grantee_identity");
                                    String granteeDisplayName = jSONObject.getString("grantee_display_name");
                                    // When the grantee is also the acting user, the event reads as
                                    // that user leaving the share and also needs
                                    // owner_display_name. Otherwise it reads as someone being
                                    // removed.
                                    if (granteeIdentity.equals(userIdentity)) {
                                        createLinkedItem = new StopCollaboratingItem(date, userIdentity, userDisplayName, path, resolvedPath, granteeIdentity, granteeDisplayName, jSONObject.getString("owner_display_name"), isFile);
                                    } else {
                                        createLinkedItem = new UnsharedItem(date, userIdentity, userDisplayName, path, resolvedPath, granteeIdentity, granteeDisplayName, isFile);
                                    }
                                    // The path is hidden only when the current account is the one
                                    // that lost access.
                                    if (SyncCache.getInstance().getAccountName().equals(granteeIdentity)) {
                                        hashSet.add(resolvedPath.toLowerCase());
                                    }
                                }
                            }
                        } else {
                            // Any deleted event that is not a permission hides its path and yields
                            // no item of its own.
                            hashSet.add(resolvedPath.toLowerCase());
                            createLinkedItem = null;
                        }
                    } else {
                        createLinkedItem = null;
                    }
                    if (createLinkedItem != null) {
                        arrayList.add(createLinkedItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Items keep the order of their events, with dropped events simply left out.
        return new NewsfeedResult(arrayList);
    }
}
