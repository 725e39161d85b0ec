/*
 * Serves listings and files for remote sync folders to a document provider, where each document ID
 * is a "host:path" string that the static helpers split and join. getChildren and listChildren
 * return what SyncCache already holds and queue a background RestClient request to refresh it. The
 * first request is a single structure request, made until the cache is ready; after that each call
 * sends a request for one folder. onStructureResult handles each reply: it updates the ready and
 * rate-limit flags and notifies the content resolver on the listing URI so the provider queries
 * again. Result code 13 turns on a rate-limit flag that makes listing and root calls return empty
 * lists.
 */
package documentthumbnail;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.util.SyncPrefs;
import androidx.core.view.NetworkState;

import app.errors.ErrorCodeException;
import app.files.FileUtils;
import app.sync.db.SyncDatabaseHelper;
import app.sync.model.SyncItem;
import app.sync.request.ApiRequest;
import app.sync.request.ClearSessionRequest;
import app.sync.request.DeviceRegisterTask;
import app.sync.request.FileFetchTask;
import app.sync.request.RefreshingNewsfeedRequest;
import app.sync.request.SyncFolderTask;
import app.sync.request.TransferRequest;
import results.CachedFileResult;
import results.NewsfeedResult;
import results.TaskResult;
import paths.PathUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.evvotec.sync.SyncAppManager;
import structure.StructureManager;
import net.evvotec.sync.documentprovider.SyncDocumentProvider;
import net.evvotec.sync.restclient.RestClient;

import org.json.JSONException;

import renritro.ShareItem;

import storage.model.FileInfo;

import sync.cache.SyncCache;

import text.StringBuilders;

public final class DocumentCache implements StructureManager {
    public static final int STATUS_OK = 0;
    /**
     * Replaced on each listing call and read in onStructureResult; because the reference is weak,
     * a collected context means the change notification is skipped.
     */
    private WeakReference contextRef;
    /**
     * Set while the structure request is in flight, and cleared only by a type-0 result in
     * onStructureResult.
     */
    private boolean structureRequested = false;
    /**
     * Holds the query URIs of folder requests in flight; requestChildren removes a URI when it is
     * called again for it.
     */
    private ArrayList pendingPaths;
    private List cachedRoots;
    /**
     * Maps an ID to a local temp file path; getCachedFile checks this before the database.
     */
    private HashMap localPaths;
    /**
     * Set by result code 13; while it is set, getChildren, listChildren and fetchRoots return
     * empty lists without making a request. Code 0 in onStructureResult or code 22 in
     * resolveLocalFile clears it.
     */
    private boolean rateLimited;

    public DocumentCache(Context context) {
        pendingPaths = new ArrayList();
        cachedRoots = new ArrayList();
        localPaths = new HashMap();
        rateLimited = false;
        contextRef = new WeakReference(context);
    }

    /**
     * A null item yields just the separator, ":"; key "srv" with path "/a" gives "srv:/a".
     */
    public static String keyOf(SyncItem syncItem) {
        if (syncItem == null) {
            return joinKey("", "");
        }
        return joinKey(syncItem.getKey(), syncItem.getPath());
    }

    public static String joinKey(String host, String path) {
        return host + ":" + path;
    }

    public static String pathOf(String key) {
        // Returns the text after the first colon, so "srv:/a:b" gives "/a:b"; with no colon,
        // indexOf is -1, so the whole string is returned.
        return key.substring(key.indexOf(':') + 1, key.length());
    }

    public static String buildUri(String folderParams, String opt) {
        StringBuilder builder = StringBuilders.create(folderParams);
        String str = "";
        if (opt != null) {
            str = "?query=" + opt;
        }

        // For example ("srv:/a", "pdf") gives "srv:/a?query=pdf", and a null opt leaves
        // folderParams as it is.
        return builder.append(str).toString();
    }

    public static String hostOf(String path) {
        int cIdx = path.indexOf(':');
        String str = "";
        // With no colon, the host is empty.
        if (cIdx >= 0) {
            str = path.substring(0, cIdx);
        }
        return str;
    }

    public static void refreshAccount(Context context) {
        boolean status = SyncAppManager.getInstance().saveCredentials();
        String accountId = SyncPrefs.getAccessToken();

        // The sync URL, user agent and config are refreshed only when the credentials were saved;
        // loading the config also needs a non-empty access token.
        if (status) {
            String syncUrl = SyncPrefs.getDeviceId();

            SyncCache.getInstance().setSyncUrl(syncUrl);
            RestClient.initUserAgent(context);
            if (!TextUtils.isEmpty(accountId)) {
                RestClient.loadConfig();
            }
        }
    }

    public final void putLocalPath(String hostPort, String fileName) {
        int flags = SyncAppManager.NO_FLAGS;
        File tempFile = FileUtils.createTempFile(fileName);
        // This absolute path is what getCachedFile returns for the same key.
        localPaths.put(hostPort, tempFile.getAbsolutePath());
    }


    public final ArrayList getChildren(Context context, String folderParams) {
        if (rateLimited) {
            return new ArrayList(0);
        }
        contextRef = new WeakReference(context);
        String path = pathOf(folderParams);
        // Cached items are returned at once; the request below only refreshes them, and
        // onStructureResult notifies the listing URI when the new data arrives.
        ArrayList result = SyncCache.getInstance().getItems(path);
        // The structure request comes first, and a folder request is made only on calls where it
        // is not sent.
        if (!requestStructure(context, folderParams)) {
            requestChildren(context, folderParams, null);
        }

        return result;
    }

    public final File resolveLocalFile(String params) {
        // Without mounted external storage, no fetch is tried and null is returned.
        boolean isMounted = "mounted".equals(Environment.getExternalStorageState());
        String host = hostOf(params);

        if (isMounted) {

            try {
                TaskResult result = new FileFetchTask(host, false).execute();
                int resCode = result.getCode();

                // Code 13 turns rate limiting on; code 22 clears it and carries the local path;
                // any other code, or an ErrorCodeException, gives null.
                if (resCode == 13) {
                    rateLimited = true;
                    return null;
                }
                if (resCode == 22) {
                    rateLimited = false;

                    return new File(((CachedFileResult) result).getPath());
                }
            } catch (ErrorCodeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public final ShareItem findRoot(String path) {
        Iterator iterator = cachedRoots.iterator();

        ShareItem shareItem;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            shareItem = (ShareItem) iterator.next();
        } while (!PathUtils.pathsEqual(shareItem.getName(), hostOf(path)));

        return shareItem;
    }

    public final List fetchRoots(Context context) {
        if (rateLimited) {
            return new ArrayList(0);
        }
        try {
            refreshAccount(context);

            ApiRequest request = new RefreshingNewsfeedRequest(
                    SyncPrefs.getAccessToken(),
                    50
            );
            TaskResult taskResult = request.execute();
            // On failure the previous roots stay, so callers get the last good list, or an empty
            // list before any success.
            if (taskResult.getCode() == 0) {
                cachedRoots = ((NewsfeedResult) taskResult).getRoots();
            }
        } catch (ErrorCodeException | JSONException | IOException e) {
            e.printStackTrace();
        }

        return cachedRoots;
    }

    public final boolean isCached(String path) {
        // Returns true while the cache isn't ready or the path is pending, which stops
        // requestChildren from sending a folder request.
        if (!SyncCache.getInstance().isReady()) {
            return true;
        }
        if (pendingPaths.contains(path)) {
            return true;
        }
        return false;
    }

    public final boolean requestStructure(Context context, String path) {
        // Allows at most one structure request per instance, and none once the cache is ready.
        if (structureRequested || SyncCache.getInstance().isReady() || context == null) {
            return false;
        }
        structureRequested = true;
        ClearSessionRequest clearSessionRequest = new ClearSessionRequest();
        String uri = SyncDocumentProvider.buildChildDocumentsUri(path, null).toString();

        // Type 0 tells onStructureResult to mark the cache ready and clear structureRequested.
        StructureManager.StructureResultReceiver structureResultReceiver = new StructureManager.StructureResultReceiver(
                this,
                new Handler(context.getMainLooper()),
                uri,
                0
        );
        RestClient.nextRequestId();
        RestClient.enqueueRequest(
                RestClient.nextRequestId(),
                clearSessionRequest,
                structureResultReceiver
        );

        return true;
    }

    public final void requestChildren(Context context, String path, String query) {
        String uri = buildUri(path, query);
        // A second call for a URI that is already pending only removes it and sends nothing.
        if (pendingPaths.contains(uri)) {
            pendingPaths.remove(uri);
        } else if ((!isCached(path)) && NetworkState.isOnline() && context != null) {
            pendingPaths.add(uri);
            refreshAccount(context);
            String uri2 = SyncDocumentProvider.buildChildDocumentsUri(path, query).toString();
            // With no query, cache mode 0 selects DeviceRegisterTask and any other mode selects
            // SyncFolderTask; a query selects TransferRequest. Each request gets the host and path
            // split from the ID.
            ApiRequest apiRequest = query == null
                    ? SyncCache.getInstance().getMode() == 0
                    ? new DeviceRegisterTask(
                            SyncPrefs.getAccessToken(),
                            hostOf(path),
                            pathOf(path),
                            SyncPrefs.getFcmToken()
                    )
                    : new SyncFolderTask(SyncPrefs.getAccessToken(), hostOf(path), pathOf(path))
                    : new TransferRequest(hostOf(path), pathOf(path), query, "1", false);
            StructureManager.StructureResultReceiver structureResultReceiver = new StructureManager.StructureResultReceiver(
                    this,
                    new Handler(context.getMainLooper()),
                    uri2,
                    1
            );
            RestClient.nextRequestId();
            RestClient.enqueueRequest(RestClient.nextRequestId(), apiRequest, structureResultReceiver);
        }
    }

    public final void onStructureResult(TaskResult taskResult, String str, int structureType) {
        if (structureType == 0) {
            SyncCache.getInstance().setReady();
            structureRequested = false;
        }
        Context context = (Context) contextRef.get();
        Uri parsed_uri = Uri.parse(str);
        int resultCode = taskResult.getCode();

        // Code 0 clears rate limiting and notifies the URI; 13 sets rate limiting without
        // notifying; 15 notifies only; other codes change nothing beyond the type-0 step.
        if (resultCode == 0) {
            rateLimited = false;
            if (context != null) {
                context.getContentResolver().notifyChange(parsed_uri, null, false);
            }
        } else if (resultCode == 13) {
            rateLimited = true;
        } else if (resultCode == 15) {
            if (context != null) {
                context.getContentResolver().notifyChange(parsed_uri, null, false);
            }
        }
    }

    public final File getCachedFile(String uri) {
        String lp = (String) localPaths.get(uri);
        String localPath = lp;

        // The database lookup uses the host part of uri, not the full key used by the map.
        if (lp == null && uri != null) {
            FileInfo fileRecord = SyncDatabaseHelper.getFileRecord(hostOf(uri));
            if (fileRecord != null) {
                localPath = fileRecord.getLocalPath();
            }
        }
        if (localPath != null) {
            return new File(localPath);
        }
        return null;
    }

    public final List listChildren(Context context, String path, String query) {
        if (rateLimited) {
            return new ArrayList(0);
        }
        contextRef = new WeakReference(context);
        // Unlike getChildren, this returns the cache's pending items for the path.
        List pendingItems = SyncCache.getInstance().getPendingItems(
                pathOf(path)
        );
        if (!requestStructure(context, path)) {
            requestChildren(context, path, query);
        }

        return pendingItems;
    }
}
