/*
 * Stands in for the platform media store under its authority, backed by one in-memory SQLite table
 * of files. A query or insert through an images or video URI is narrowed to that media type or
 * tagged with it, while any other URI sees every row. Delete and update act on the whole table
 * with the given selection, whatever the URI. install must run before code resolves media URIs,
 * and each insert notifies observers of the new row's URI.
 */
package net.serverdata.sharesync.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's media store for tests (authority "media"): one files table, images and videos seen through their own URIs. */
public class MediaStoreStub extends ContentProvider {
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT,"
                + " media_type INTEGER, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    /** The media type a URI shows, or null for all files. */
    private static String type(Uri uri) {
        String path = uri.getPath();
        // A substring match on the path: one containing /images/ gives "1", one containing /video/
        // gives "3", and anything else gives null.
        return path.contains("/images/") ? "1" : path.contains("/video/") ? "3" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String type = type(uri);
        // For an images URI with the selection "_size > 0", the clause becomes media_type = 1 AND
        // (_size > 0). The parentheses keep an OR in the caller's selection from escaping the type
        // filter.
        String where = type == null ? selection : "media_type = " + type + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy so that the media_type column is added to this row only, not to the
        // caller's values.
        ContentValues row = new ContentValues(values);
        if (type(uri) != null) {
            row.put("media_type", Integer.parseInt(type(uri)));
        }
        // The row id returned by db.insert is appended to the URI the caller used.
        Uri added = ContentUris.withAppendedId(uri, db.insert("files", null, row));
        // the media store tells its observers of the new row
        getContext().getContentResolver().notifyChange(added, null);
        return added;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The URI is ignored, so a delete through the images URI can also remove video rows.
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }
}
