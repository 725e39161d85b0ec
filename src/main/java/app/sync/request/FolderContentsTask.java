/*
 * Fetches one folder's listing from the share API and merges it into SyncCache and the sync
 * database. parseSuccess first sorts entries into folders, file JSON and, inside the sync root,
 * shared links, and drops cached folders the server no longer lists. File entries become FileItems
 * plus FileInfo records saved in one batch, and pending local files replace matching server files.
 * Cached files that vanished are then deleted, and folders followed by files, each sorted by name,
 * are stored as the folder's cached list. putItems runs last, so both removal passes compare
 * against the previously cached list.
 */
package app.sync.request;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.evvotec.sync.SyncAppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.cache.SyncCache;
import app.sync.db.SyncDatabaseHelper;
import app.files.FileUtils;
import okhttp3.Request;
import okhttp3.Response;
import file.listing.FileListUtils;
import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import net.evvotec.sync.restclient.RestClient;
import parse.ContactParser;
import paths.PathUtils;
import permission.PermissionFormatter;
import results.TaskResult;
import storage.model.FileInfo;
import storage.model.ItemMetadata;
import storage.model.OfflineState;
import utils.ResponseUtils;

public final class FolderContentsTask extends ApiRequest {

    private final String token;
    private final String rootPath;
    /**
     * Cache key for this folder's item list, kept separate from the server path in rootPath.
     */
    private final String folderId;

    public FolderContentsTask(String token, String rootPath, String folderId) {
        this.token = token;
        this.rootPath = rootPath;
        this.folderId = folderId;
    }

    @Override
    public int getResultCode() {
        return 7;
    }

    @Override
    public TaskResult execute() {
        // The request targets the share URL for /folder plus the root path, with common and auth
        // headers; no body or method is set here.
        String path = rootPath;
        StringBuilder pathBuilder = new StringBuilder("/folder");
        pathBuilder.append(path);
        String pathUri = pathBuilder.toString();
        String shareUrl = RestClient.buildShareUrl(pathUri);
        Request.Builder request = ApiRequest.newHttpRequest(shareUrl);
        RestClient.addCommonHeaders(request);

        String authToken = token;
        RestClient.addAuthHeader(request, authToken);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected TaskResult parseSuccess(Response response) throws IOException, JSONException {
        // A missing or empty body yields code 7 without touching the cache.
        if (response.body() == null) {
            return new TaskResult(7);
        }
        String body = ResponseUtils.readBody(response);
        if (body.length() == 0) {
            return new TaskResult(7);
        }
        // The body is expected to be a JSON array; wrapping it as the value of a Result key lets
        // JSONObject parse it and getJSONArray pull it back out.
        StringBuilder jsonBuilder = new StringBuilder("{").append("Result:").append(body).append("}");
        JSONArray entries = new JSONObject(jsonBuilder.toString()).getJSONArray("Result");
        ArrayList<SyncItem> folders = new ArrayList<>();
        ArrayList<JSONObject> files = new ArrayList<>();
        // Keyed by title, so when two links share a title only the later one is kept.
        HashMap<String, SyncItem> linkFolders = new HashMap<>();

        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String entryType = entry.getString("type");
            switch (entryType) {
                case "folder": {
                    FolderItem folder = ContactParser.parseFolder(entry, folderId);
                    if (folder != null) {
                        folders.add(folder);
                    }
                    break;
                }
                case "file": {
                    files.add(entry);
                    break;
                }
                case "link":
                    // shared links are only listed inside the sync area
                    if (PathUtils.isRoot(this.rootPath, "filesync")) {
                        // A link becomes a folder item only when the permission cached for its
                        // path passes the status, owner-id and name checks. A JSONException skips
                        // just this entry.
                        SyncItem linkItem = null;
                        try {
                            String linkPath = entry.getString("path");
                            PermissionFormatter permission = SyncCache.getInstance().getData(linkPath);
                            if (permission != null && permission.getStatus() == 2
                                    && !"".equals(permission.getOwnerId())
                                    && !TextUtils.isEmpty(permission.getName())) {
                                String id = permission.getKey();
                                String permissions = permission.getPath();
                                String title = permission.getName();
                                int status = permission.getStatus();
                                OfflineState state = ContactParser.parseOfflineState(permission.getPath());
                                linkItem = new FolderItem(id, permissions, title, status, state);
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        if (linkItem != null) {
                            linkFolders.put(linkItem.getTitle(), linkItem);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Link folders join the parsed folders before sorting, so they also count when checking
        // which cached folders still exist.
        folders.addAll(linkFolders.values());
        FileListUtils.sortByName(folders);
        // items starts with the sorted folders, and files are appended later, so folders always
        // come first in the stored list.
        ArrayList<SyncItem> items = new ArrayList<>(folders);

        // drop cached folders that the server no longer lists
        List<SyncItem> cachedItems = SyncCache.getInstance().getItems(folderId);
        if (cachedItems != null) {
            for (SyncItem item : cachedItems) {
                // Folders are matched with equals. An unmatched folder is removed from the cache
                // by path, from its parent's structure entry and from its parent's cached list.
                if (item.isFolder()) {
                    boolean contains = false;
                    for (SyncItem remoteItem : folders) {
                        if (remoteItem.equals(item)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        SyncCache.getInstance().removeMatching(item.getPath());
                        SyncDatabaseHelper.deleteStructureEntry(PathUtils.getParentPath(item.getPath()), item);
                        SyncCache.getInstance().removeItem(item.getPath(), item);
                    }
                }
            }
        }

        ArrayList<FileItem> fileItems = new ArrayList<>();
        ArrayList<FileInfo> records = new ArrayList<>();
        boolean incompleteListing = false;
        for (JSONObject fileEntry : files) {
            // The cache key for a file joins folderId with the entry's name as returned by
            // PathUtils.getName.
            String[] parts = new String[2];
            parts[0] = folderId;
            try {
                String downloadPath = fileEntry.getString("path");
                String normalizedPath = PathUtils.getName(downloadPath);
                parts[1] = normalizedPath;
                String localPath = PathUtils.join(null, parts);
                String serverHash = fileEntry.getString("sha256");
                long size = fileEntry.getLong("size");
                SyncItem localItem = SyncCache.getInstance().findItemByPath(localPath);
                FileItem item;
                // A FileItem already cached under that key is reused with a fresh modification
                // time and offline state, and its other fields stay as cached; otherwise a new
                // FileItem is built from the entry.
                if (localItem instanceof FileItem) {
                    item = (FileItem) localItem;
                    item.setModifiedTime(ResponseUtils.parseDate(fileEntry.getString("modification_date")));
                    item.setFlags(ContactParser.parseOfflineState(localPath));
                } else {
                    long modifiedTime = ResponseUtils.parseDate(fileEntry.getString("modification_date"));
                    OfflineState offlineState = ContactParser.parseOfflineState(localPath);
                    item = new FileItem(downloadPath, localPath, normalizedPath, size, modifiedTime, offlineState);
                }
                // Progress and level from any pending info for the server path are copied onto the
                // item.
                ItemMetadata metadata = SyncCache.getInstance().getPendingInfo(downloadPath);
                if (metadata != null) {
                    item.setProgress(metadata.getProgress());
                    item.setLevel(metadata.getLevel());
                }
                fileItems.add(item);
                FileInfo localRecord = SyncCache.getInstance().getRecord(PathUtils.normalize(downloadPath));
                // The record is looked up by the normalized server path; a missing one is created
                // with id -1, the account name and a temp path. Every record then gets the server
                // hash and size and is stored in the cache under the joined key.
                if (localRecord == null) {
                    String accountName = SyncCache.getInstance().getAccountName();
                    String tempPath = FileUtils.getTempPath(normalizedPath);
                    localRecord = new FileInfo(-1L, accountName, tempPath, downloadPath, "");
                }
                localRecord.updateServerInfo(serverHash, size);
                records.add(localRecord);
                SyncCache.getInstance().putRecord(localPath, localRecord);
            } catch (JSONException | ParseException exception) {
                incompleteListing = true;
                exception.printStackTrace();
            }
        }
        // All records collected above are written in a single batch after the loop.
        SyncDatabaseHelper.upsertFileRecords(records);

        // pending local files replace their server counterparts
        List<FileItem> pendingFiles = SyncAppManager.getInstance().getListeners(folderId);
        if (pendingFiles != null) {
            Iterator<FileItem> iterator = fileItems.iterator();
            while (iterator.hasNext()) {
                SyncItem remoteItem = iterator.next();
                for (FileItem pending : pendingFiles) {
                    // A server file equal to a pending one is dropped, then every pending file is
                    // appended, so each such file appears once, as its pending version.
                    if (pending.equals(remoteItem)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            fileItems.addAll(pendingFiles);
        }
        FileListUtils.sortByName(fileItems);
        items.addAll(fileItems);

        // drop cached files that the server no longer lists
        List<SyncItem> currentItems = SyncCache.getInstance().getItems(folderId);
        // This pass runs only on a fully parsed listing. It compares against fileItems after the
        // pending merge, so pending files are kept.
        if (currentItems != null && !incompleteListing) {
            for (SyncItem next : currentItems) {
                if (next.isFile()) {
                    boolean found = false;
                    for (FileItem fileItem : fileItems) {
                        if (fileItem.equals(next)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // For a vanished file with a record, the local copy is deleted if it
                        // exists and the record is removed. In every case the offline state is
                        // reset and the structure entry deleted.
                        FileInfo localRecord = SyncCache.getInstance().getRecord(next.getKey());
                        if (localRecord != null) {
                            File file = new File(localRecord.getLocalPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            SyncDatabaseHelper.deleteFileRecord(next.getKey());
                        }
                        SyncCache.getInstance().updateState(next.getPath(), false, false, 0);
                        SyncDatabaseHelper.deleteStructureEntry(folderId, next);
                    }
                }
            }
        }
        // Code 0 is returned even when some file entries failed to parse.
        SyncCache.getInstance().putItems(folderId, items);
        return new TaskResult(0);
    }
}
