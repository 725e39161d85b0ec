/*
 * Exposes a SQLite database through a ContentProvider with four tables (elements, files,
 * downloadingFiles, uploadingFiles) plus a read path that joins files with elements. The static
 * UriMatcher turns each URI into a code: collection codes end in 00 or 02, and single-row codes
 * end in 01. insert works from that code directly, while delete, update and query all go through
 * buildQueryBuilder, which picks the table and adds an _id filter for single-row URIs before the
 * caller's selection is applied. Each write that returns notifies observers of the URI, and query
 * registers its cursor on the same URI so those notifications reach it.
 */
package net.evvotec.sync.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.sync.db.DatabaseHelper;
import app.sync.db.DownloadingFilesColumns;
import app.sync.db.ElementsColumns;
import app.sync.db.FilesColumns;
import app.sync.db.SelectionBuilder;
import app.sync.db.UploadingFilesColumns;

public class SyncProvider
extends ContentProvider {
    /**
     * Created in onCreate, and every other method opens its database through it, so none of them
     * can run before onCreate.
     */
    private DatabaseHelper dbHelper;
    /**
     * Shared by all instances and filled once in the static block when the class loads.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Only builds the helper and returns true to report that the provider loaded.
     */
    @Override
    public final boolean onCreate() {
        this.dbHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    /**
     * Collection codes get a vnd.android.cursor.dir type and single-row codes get a
     * vnd.android.cursor.item type, each with the table name as suffix, so code 201 yields the
     * item type ending in files/#. Any other code, including the no-match -1, throws.
     */
    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 100: 
            case 300: 
            case 400: 
            case 200: 
            case 202: {
                // The URI is matched again inside the chain, so the join code 202 reports the
                // plain files type. The last fallback is uploadingFiles because 400 is the only
                // collection code left after the other tests.
                return "vnd.android.cursor.dir/vnd.whitelabel.sync.".concat(uriMatcher.match(uri) == 200 ? "files" : (uriMatcher.match(uri) == 202 ? "files" : (uriMatcher.match(uri) == 100 ? "elements" : (uriMatcher.match(uri) == 300 ? "downloadingFiles" : "uploadingFiles"))));
            }
            case 101: 
            case 301: 
            case 401: 
            case 201: {
                // After 201, 101 and 301 are tested, 401 is the only item code left, so the final
                // branch is uploadingFiles/#.
                return "vnd.android.cursor.item/vnd.whitelabel.sync.".concat(uriMatcher.match(uri) == 201 ? "files/#" : (uriMatcher.match(uri) == 101 ? "elements/#" : (uriMatcher.match(uri) == 301 ? "downloadingFiles/#" : "uploadingFiles/#")));
            }
        }
        throw new UnsupportedOperationException("Unknown uri:" + uri);
    }

    /**
     * Accepts only collection URIs other than the join. The new row's URI is built from the
     * table's CONTENT_URI constant plus the returned row id, not from the incoming URI.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        Uri contentUri;
        long id;
        switch (match) {
            default: {
                // Covers unmatched URIs and also 202, the join URI, which has no case here.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
            case 401: 
            case 301: 
            case 201: 
            case 101: {
                // A single-row URI already names an id, so inserting through it is rejected.
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            }
            case 100: {
                // insertOrThrow raises SQLException on failure instead of returning -1, so a
                // failed insert never reaches the notify step.
                id = database.insertOrThrow("elements", null, contentValues);
                contentUri = ElementsColumns.CONTENT_URI;
                break;
            }
            case 200: {
                id = database.insertOrThrow("files", null, contentValues);
                contentUri = FilesColumns.CONTENT_URI;
                break;
            }
            case 300: {
                id = database.insertOrThrow("downloadingFiles", null, contentValues);
                contentUri = DownloadingFilesColumns.CONTENT_URI;
                break;
            }
            case 400: {
                // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that clashes
                // with a unique constraint is deleted and the new one is inserted in its place.
                id = database.insertWithOnConflict("uploadingFiles", null, contentValues, 5);
                contentUri = UploadingFilesColumns.CONTENT_URI;
                break;
            }
        }
        Uri insertedUri = ContentUris.withAppendedId(contentUri, id);
        // Observers are notified on the URI the caller passed. syncToNetwork is false, so no sync
        // to the network is requested.
        this.getContext().getContentResolver().notifyChange(uri, null, false);
        return insertedUri;
    }

    @Override
    public final int delete(Uri uri, String string, String[] arrstring) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // The builder already holds the table and, for a single-row URI, the _id filter. The
        // caller's selection and arguments are added after that.
        SelectionBuilder selectionBuilder = SyncProvider.buildQueryBuilder(uri);
        selectionBuilder.where(string, arrstring);
        int n = selectionBuilder.delete(database);
        // Observers are notified even when no row was removed.
        this.getContext().getContentResolver().notifyChange(uri, null, false);
        return n;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String string, String[] arrstring) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        SelectionBuilder selectionBuilder = SyncProvider.buildQueryBuilder(uri);
        selectionBuilder.where(string, arrstring);
        // Takes the same builder path as delete, and the returned count comes from
        // SelectionBuilder.update.
        int n = selectionBuilder.update(database, contentValues);
        this.getContext().getContentResolver().notifyChange(uri, null, false);
        return n;
    }

    @Override
    public final Cursor query(Uri uri, String[] arrstring, String string, String[] arrstring2, String string2) {
        // Reads use a readable database. The table or join and the _id filter come from
        // buildQueryBuilder exactly as for writes, and the sort order string2 is passed straight
        // through.
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        SelectionBuilder selectionBuilder = SyncProvider.buildQueryBuilder(uri);
        selectionBuilder.where(string, arrstring2);
        Cursor cursor = selectionBuilder.query(database, arrstring, string2);
        if (cursor != null) {
            // Ties the cursor to the queried URI, so the notifyChange calls in insert, delete and
            // update on that URI tell it to reload.
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns a builder with only the table or join and the id filter set, and callers add their
     * own selection. A URI that matches no pattern throws UnsupportedOperationException.
     */
    private static SelectionBuilder buildQueryBuilder(Uri uri) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        int n = uriMatcher.match(uri);
        switch (n) {
            case 101: 
            case 201: 
            case 301: 
            case 401: {
                // single-row URIs also restrict the selection to their id
                selectionBuilder.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
            }
            // The item cases fall through to here with no break. For files/7 the match is 201, the
            // _id filter gets "7", and the inner switch then sets the files table.
            case 100: 
            case 300: 
            case 400: 
            case 200: 
            case 202: {
                // Dispatches again on the original code, so the item and collection codes of one
                // table share a branch.
                switch (n) {
                    case 100: 
                    case 101: {
                        selectionBuilder.setTable("elements");
                        break;
                    }
                    case 200: 
                    case 201: {
                        selectionBuilder.setTable("files");
                        break;
                    }
                    case 202: {
                        // The join URI sets no single table; instead the builder gets
                        // useFilesJoinElements and then setJoinCondition, in that order.
                        selectionBuilder.useFilesJoinElements();
                        selectionBuilder.setJoinCondition();
                        break;
                    }
                    case 300: 
                    case 301: {
                        selectionBuilder.setTable("downloadingFiles");
                        break;
                    }
                    case 400: 
                    case 401: {
                        selectionBuilder.setTable("uploadingFiles");
                        break;
                    }
                    default: {
                        throw new UnsupportedOperationException("Unknown uri: " + uri);
                    }
                }
                return selectionBuilder;
            }
        }
        // Reached for -1, the no-match code, because the outer switch has no default.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    static {
        // -1 is UriMatcher.NO_MATCH, the code returned for any URI that matches none of the
        // patterns below.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "elements", 100);
        // # matches a numeric path segment only, and ContentUris.parseId later reads that segment
        // as the row id.
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "elements/#", 101);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "files", 200);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "files/#", 201);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "files_join_elements", 202);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "downloadingFiles", 300);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "downloadingFiles/#", 301);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "uploadingFiles", 400);
        uriMatcher.addURI("net.serverdata.sharesync.ui.db", "uploadingFiles/#", 401);
    }
}
