package net.evvotec.sync.documentprovider;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.util.SyncPrefs;

import app.roots.RootConstants;
import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;

import documentthumbnail.DocumentCache;
import documentthumbnail.ExtrasCursor;
import documentthumbnail.ThumbnailLoadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.serverdata.sharesync.ui.R;

import paths.PathUtils;

import renritro.ShareItem;

import sync.cache.SyncCache;

/**
 * Storage Access Framework view of the account: one root per root folder of the account. Listings
 * come from the structure cache and are refreshed from the server in the background; documents are
 * served from the local cache or downloaded through the download service.
 */
public final class SyncDocumentProvider extends DocumentsProvider {
    /**
     * Must match the provider's authority in the manifest; every root, children and search uri
     * here is built with it.
     */
    public static final String AUTHORITY = "net.serverdata.sharesync.ui.documents";

    private static final String[] DEFAULT_ROOT_PROJECTION = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY, Root.COLUMN_DOCUMENT_ID
    };

    private static final String[] DEFAULT_DOCUMENT_PROJECTION = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE
    };

    private DocumentCache cache;

    /**
     * Children uri of a folder document, or with a query the search uri of the root whose id is
     * that document id; the cache notifies these uris when a request finishes.
     */
    public static Uri buildChildDocumentsUri(String documentId, String query) {
        if (query == null) {
            return DocumentsContract.buildChildDocumentsUri(AUTHORITY, documentId);
        }
        return DocumentsContract.buildSearchDocumentsUri(AUTHORITY, documentId, query);
    }

    /**
     * Mime type from the file name's extension; names without a known extension are
     * application/octet-stream.
     */
    public static String getMimeType(String name) {
        // The last dot gives the extension: "a.tar.gz" gives "gz" and "Photo.JPG" gives "jpg",
        // which is lowercased to image/jpeg. A name ending in a dot gives an empty extension, so
        // the type falls back to octet-stream.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        // This runs before the application's onCreate, so nothing here may rely on
        // SyncAppManager.getInstance.
        cache = new DocumentCache(getContext());
        return true;
    }

    /**
     * The root folders as the file picker shows them: key and path are the folder's path.
     */
    private static ArrayList<SyncItem> getRootFolders(Context context) {
        ArrayList<SyncItem> roots = new ArrayList<>();
        // ROOTS and ROOT_TITLES are read by the same index, so they must have the same length.
        for (int i = 0; i < RootConstants.ROOTS.length; i++) {
            String rootPath = PathUtils.getRootPath(RootConstants.ROOTS[i]);
            roots.add(new FolderItem(rootPath, rootPath, context.getString(RootConstants.ROOT_TITLES[i]), 3));
        }
        return roots;
    }

    private static void addRow(MatrixCursor cursor, SyncItem item) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        // queryDocument and openDocument decode this id with pathOf and hostOf.
        row.add(Document.COLUMN_DOCUMENT_ID, DocumentCache.keyOf(item));
        row.add(Document.COLUMN_DISPLAY_NAME, item.getTitle());
        if (item.isFolder()) {
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            // Folders support no create, rename or delete.
            row.add(Document.COLUMN_FLAGS, 0);
        } else {
            FileItem fileItem = (FileItem) item;
            String mimeType = getMimeType(item.getTitle());
            row.add(Document.COLUMN_MIME_TYPE, mimeType);
            row.add(Document.COLUMN_SIZE, fileItem.getSize());
            row.add(Document.COLUMN_LAST_MODIFIED, fileItem.getModifiedTime());
            // Thumbnails are decoded for images only (see ThumbnailLoadTask).
            row.add(Document.COLUMN_FLAGS, mimeType.startsWith("image") ? Document.FLAG_SUPPORTS_THUMBNAIL : 0);
        }
    }

    /**
     * Adds the files and folders of a listing; the markers a listing may hold (such as the one
     * for more pages) are left out.
     */
    private static void addRows(MatrixCursor cursor, List items) {
        if (items == null) {
            return;
        }
        for (Object object : new ArrayList(items)) {
            // Every element must be a SyncItem; anything else throws ClassCastException.
            SyncItem item = (SyncItem) object;
            if (item.isFile() || item.isFolder()) {
                addRow(cursor, item);
            }
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        Context context = getContext();
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        // Clients reload the roots when this uri is notified, for example after sign-in or
        // sign-out.
        cursor.setNotificationUri(context.getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
        // Runs before the sign-in check, so it is also reached when signed out.
        DocumentCache.refreshAccount(context);
        // Signed out: no roots.
        if (TextUtils.isEmpty(SyncPrefs.getAccountName())) {
            return cursor;
        }
        String accountName = SyncCache.getInstance().getAccountName();
        for (SyncItem root : getRootFolders(context)) {
            // The root id is the root folder's document id, so a search in a root is a search in
            // that folder.
            String documentId = DocumentCache.keyOf(root);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Root.COLUMN_ROOT_ID, documentId);
            row.add(Root.COLUMN_DOCUMENT_ID, documentId);
            row.add(Root.COLUMN_TITLE, root.getTitle());
            row.add(Root.COLUMN_SUMMARY, accountName);
            row.add(Root.COLUMN_ICON, R.drawable.ic_folder_24dp);
            // These flags make the framework call querySearchDocuments and queryRecentDocuments
            // for the root.
            row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_SEARCH | Root.FLAG_SUPPORTS_RECENTS);
        }
        return cursor;
    }

    /**
     * Recent files are the file entries of the activity feed below the root's folder.
     */
    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        String rootPath = DocumentCache.pathOf(rootId);
        // The feed names a file once per event; each document is listed once.
        HashSet<String> documentIds = new HashSet<>();
        for (Object object : cache.fetchRoots(getContext())) {
            SyncItem item = ((ShareItem) object).toEntry();
            // The set is added to last, so only files inside the root are recorded; add returns
            // false for a repeat.
            if (item.isFile() && PathUtils.isInside(item.getPath(), rootPath) && documentIds.add(DocumentCache.keyOf(item))) {
                addRow(cursor, item);
            }
        }
        return cursor;
    }

    /**
     * Looks the document up among the root folders, then in the structure cache by its path, then
     * among the feed entries fetched for the recent documents.
     */
    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        SyncItem item = null;
        for (SyncItem root : getRootFolders(getContext())) {
            if (DocumentCache.keyOf(root).equals(documentId)) {
                item = root;
            }
        }
        if (item == null) {
            item = SyncCache.getInstance().findItemByPath(DocumentCache.pathOf(documentId));
        }
        if (item == null) {
            ShareItem shareItem = cache.findRoot(documentId);
            if (shareItem != null) {
                item = shareItem.toEntry();
            }
        }
        if (item == null) {
            // This exception tells the framework that the document no longer exists.
            throw new FileNotFoundException(documentId);
        }
        addRow(cursor, item);
        return cursor;
    }

    /**
     * Returns the cached children at once; the cache refreshes them in the background and notifies
     * the children uri, which makes the client query again.
     */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        Context context = getContext();
        ExtrasCursor cursor = new ExtrasCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        addRows(cursor, cache.getChildren(context, parentDocumentId));
        if (cache.isCached(parentDocumentId)) {
            cursor.setLoading();
        }
        cursor.setNotificationUri(context.getContentResolver(), buildChildDocumentsUri(parentDocumentId, null));
        return cursor;
    }

    /**
     * Searches the root's folder on the server; results arrive like children, through the
     * search uri.
     */
    @Override
    public Cursor querySearchDocuments(String rootId, String query, String[] projection) {
        Context context = getContext();
        ExtrasCursor cursor = new ExtrasCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        addRows(cursor, cache.listChildren(context, rootId, query));
        // Search results are keyed by root and query, so each query is cached apart from the
        // root's children.
        if (cache.isCached(DocumentCache.buildUri(rootId, query))) {
            cursor.setLoading();
        }
        cursor.setNotificationUri(context.getContentResolver(), buildChildDocumentsUri(rootId, query));
        return cursor;
    }

    /**
     * A current local copy is opened directly; otherwise the document is downloaded and streamed
     * through a pipe.
     */
    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        File file = cache.resolveLocalFile(documentId);
        if (file != null) {
            // A current local copy is opened directly, with no download and no pipe.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        try {
            // hostOf gives the server path the download service reports on, and pathOf gives the
            // structure path, in the order ServiceDownloaderPipe expects.
            ServiceDownloaderPipe pipe = new ServiceDownloaderPipe(getContext(), DocumentCache.hostOf(documentId), DocumentCache.pathOf(documentId), signal);
            // The read end is returned at once; reads block until the download finishes and the
            // copy fills the pipe.
            return pipe.getReadPipe();
        } catch (IOException e) {
            // openDocument may only throw FileNotFoundException, so pipe setup errors are passed
            // on as one.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal) throws FileNotFoundException {
        try {
            ThumbnailLoadTask task = new ThumbnailLoadTask(signal, cache, documentId, sizeHint);
            // The thumbnail is streamed, so its length is unknown when the descriptor is returned.
            return new AssetFileDescriptor(task.getReadPipe(), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
