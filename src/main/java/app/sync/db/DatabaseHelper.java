/*
 * Creates and migrates the app's internal SQLite database "securisyncinternal.db" at schema
 * version 9. It holds four tables: elements, files, downloadingFiles and uploadingFiles. On first
 * creation it builds the current schema, then copies rows from two older standalone databases,
 * "elements_db" and "files_db", and deletes each one. On upgrade, every migration step from the
 * stored version onward runs in order through switch fall-through. PathUtils rewrites paths and
 * ResponseUtils turns text dates into milliseconds along the way.
 */
package app.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import paths.PathUtils;
import utils.ResponseUtils;
import net.evvotec.sync.SyncAppManager;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the 9 with the version stored in the file to decide whether
        // onCreate, onUpgrade or neither runs.
        super(context, "securisyncinternal.db", null, 9);
    }

    /**
     * Runs only when the file has no schema yet. The legacy databases are reached through the
     * application context from SyncAppManager, not the context given to the constructor.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            // A SQLiteException is ignored. If one statement fails, the remaining CREATE
            // statements are skipped, but the legacy migration below still runs.
            db.execSQL("CREATE TABLE IF NOT EXISTS elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,structure_path TEXT,link_path TEXT,type TEXT,path TEXT,path_lowercase TEXT,name TEXT,sharing TEXT,size LONG,modification_date_millis LONG,permission TEXT,owner_name TEXT,root_offline_mark INTEGER NOT NULL DEFAULT 0,child_offline_mark INTEGER NOT NULL DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,old_physical_filename TEXT,old_server_sha_digest TEXT,physical_filename TEXT,server_filename TEXT,sha_digest TEXT,favorites_mark BOOLEAN,size LONG,server_size LONG,server_sha_digest TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS downloadingFiles (_id INTEGER PRIMARY KEY AUTOINCREMENT,downloading_server_filename TEXT,download_salt TEXT,last_downloaded_block BLOB,total_data_length LONG,downloaded_data_length LONG,downloaded_encrypted_data_length LONG);");
            db.execSQL("CREATE TABLE IF NOT EXISTS uploadingFiles (file_path TEXT PRIMARY KEY ,upload_salt TEXT,server_path TEXT,server_link_path TEXT);");
        } catch (SQLiteException e) {
        }
        // Migrate data from the legacy elements database, then remove it
        Context context = SyncAppManager.getAppContext();
        SQLiteDatabase database = null;
        try {
            try {
                // Mode 0 opens the legacy file as private. If an SQLException occurs here, the
                // file is deleted at once and its copy is skipped. Any other Throwable also leaves
                // the handle null.
                database = context.openOrCreateDatabase("elements_db", 0, null);
                database.setLockingEnabled(true);
            } catch (SQLException e2) {
                SyncAppManager.getAppContext().deleteDatabase("elements_db");
                database = null;
            }
        } catch (Throwable th) {
            database = null;
        }
        if (database != null) {
            try {
                // Rows are copied one by one into the new elements table. Any failure drops the
                // remaining rows without notice. owner_name stays null and both offline marks take
                // their default of 0.
                Cursor cursor = database.rawQuery("SELECT * FROM elements", new String[0]);
                if (cursor.moveToFirst()) {
                    do {
                        // The legacy rows only have modification_date, which is parsed into
                        // modification_date_millis; path_lowercase is left null for these rows.
                        db.execSQL("INSERT INTO elements (structure_path,link_path,type,path,name,sharing,size,modification_date_millis,permission) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{cursor.getString(cursor.getColumnIndex("structure_path")), cursor.getString(cursor.getColumnIndex("link_path")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("path")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("sharing")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("size"))), Long.valueOf(ResponseUtils.parseDateMillis(cursor.getString(cursor.getColumnIndex("modification_date")))), cursor.getString(cursor.getColumnIndex("permission"))});
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable th) {
            }
        }
        if (database != null) {
            database.close();
        }
        // The legacy file is deleted whether or not its rows were copied.
        context.deleteDatabase("elements_db");
        // Migrate data from the legacy files database, then remove it
        context = SyncAppManager.getAppContext();
        SQLiteDatabase database3 = null;
        try {
            try {
                database3 = context.openOrCreateDatabase("files_db", 0, null);
                database3.setLockingEnabled(true);
            } catch (SQLException e3) {
                SyncAppManager.getAppContext().deleteDatabase("files_db");
                database3 = null;
            }
        } catch (Throwable th) {
            database3 = null;
        }
        if (database3 != null) {
            try {
                Cursor cursor2 = database3.rawQuery("SELECT * FROM files", new String[0]);
                if (cursor2.moveToFirst()) {
                    do {
                        // The legacy column is spelled favourites_mark. Any nonzero value becomes
                        // 1 and zero becomes 0. The size, server_* and old_* columns are left
                        // null.
                        db.execSQL("INSERT INTO files (user_id,physical_filename,server_filename,sha_digest,favorites_mark) VALUES (?, ?, ?, ?, ?)", new Object[]{cursor2.getString(cursor2.getColumnIndex("user_id")), cursor2.getString(cursor2.getColumnIndex("physical_filename")), cursor2.getString(cursor2.getColumnIndex("server_filename")), cursor2.getString(cursor2.getColumnIndex("sha_digest")), Integer.valueOf(cursor2.getInt(cursor2.getColumnIndex("favourites_mark")) != 0 ? 1 : 0)});
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
            } catch (Throwable th2) {
            }
        }
        if (database3 != null) {
            database3.close();
        }
        context.deleteDatabase("files_db");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through to the next one, so older schemas get every later migration
        switch (oldVersion) {
            // Versions 1 and 2 share one step, which adds the downloadingFiles table.
            case 1:
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadingFiles (_id INTEGER PRIMARY KEY AUTOINCREMENT,downloading_server_filename TEXT,download_salt TEXT,last_downloaded_block BLOB,total_data_length LONG,downloaded_data_length LONG,downloaded_encrypted_data_length LONG);");
            case 3: {
                // These favorite-mark columns exist only until case 8 turns them into offline
                // marks and rebuilds the table without them.
                db.execSQL("ALTER TABLE elements ADD COLUMN root_favorite_mark INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE elements ADD COLUMN child_favorite_mark INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE files ADD COLUMN size LONG;");
                db.execSQL("ALTER TABLE files ADD COLUMN server_size LONG;");
                db.execSQL("ALTER TABLE files ADD COLUMN server_sha_digest TEXT;");
                db.execSQL("ALTER TABLE files ADD COLUMN old_physical_filename TEXT;");
                db.execSQL("ALTER TABLE files ADD COLUMN old_server_sha_digest TEXT;");
                // Carry the favorites flag of files over to the matching elements
                Cursor cursor = null;
                try {
                    // Only the server_filename of files flagged as favorites is read, because that
                    // name is matched against element paths below.
                    cursor = db.query("files", new String[]{"server_filename"}, "favorites_mark=?", new String[]{String.valueOf(1)}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("root_favorite_mark", Integer.valueOf(1));
                        int columnIndex = cursor.getColumnIndex("server_filename");
                        do {
                            String[] args = new String[2];
                            // The same name is bound to both placeholders, so an element matches
                            // when either its path or its link_path equals it. Each match gets
                            // root_favorite_mark 1.
                            args[1] = args[0] = cursor.getString(columnIndex);
                            db.update("elements", values, "path=? OR link_path=?", args);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            case 4: {
                db.execSQL("ALTER TABLE elements ADD COLUMN path_lowercase TEXT;");
                Cursor cursor = null;
                try {
                    HashMap<String, String> folderLinks = new HashMap<>();
                    ArrayList<String> unresolvedPaths = new ArrayList<>();
                    // One ContentValues is reused for every update. Each update puts the same
                    // three keys again, so no value from an earlier row carries over.
                    ContentValues values = new ContentValues();
                    cursor = db.query("elements", new String[]{"type", "name", "path", "link_path", "structure_path"}, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String type = cursor.getString(cursor.getColumnIndex("type"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String path = cursor.getString(cursor.getColumnIndex("path"));
                            String linkPath = cursor.getString(cursor.getColumnIndex("link_path"));
                            String structurePath = cursor.getString(cursor.getColumnIndex("structure_path"));
                            // Order of precedence: an absolute path becomes the link_path, with
                            // its parent as structure_path. Otherwise an absolute link_path is
                            // kept and gives the parent. Otherwise an absolute structure_path is
                            // kept and joined with the name. Otherwise the path is queued and
                            // given provisional values for the second pass.
                            if (PathUtils.isAbsolutePath(path)) {
                                structurePath = PathUtils.getParentPath(path);
                                linkPath = path;
                            } else if (!TextUtils.isEmpty(linkPath) && PathUtils.isAbsolutePath(linkPath)) {
                                structurePath = PathUtils.getParentPath(linkPath);
                            } else if (!TextUtils.isEmpty(structurePath) && PathUtils.isAbsolutePath(structurePath)) {
                                linkPath = PathUtils.join(null, new String[]{structurePath, name});
                            } else {
                                unresolvedPaths.add(path);
                                structurePath = PathUtils.getParentPath(path);
                                linkPath = path;
                            }
                            values.put("path_lowercase", PathUtils.normalize(path));
                            values.put("link_path", linkPath);
                            values.put("structure_path", structurePath);
                            // Rows are matched by path, so all rows sharing a path receive the
                            // values computed for the current row.
                            db.update("elements", values, "path=?", new String[]{path});
                            // A folder whose structure_path is a root path is recorded as path to
                            // link_path, and these entries resolve queued paths. A null type
                            // throws here, and the catch below then ends this step early.
                            if (type.equals("folder") && PathUtils.isRootPath(structurePath)) {
                                folderLinks.put(path, linkPath);
                            }
                        } while (cursor.moveToNext());
                    }
                    // Resolve remaining paths through a containing folder, or drop them
                    for (String unresolvedPath : unresolvedPaths) {
                        boolean resolved = false;
                        // HashMap order decides which folder is tried first. If a queued path lies
                        // inside several recorded folders, the first match wins.
                        Iterator<String> iterator = folderLinks.keySet().iterator();
                        while (iterator.hasNext()) {
                            String folderPath = iterator.next();
                            if (!PathUtils.isInside(unresolvedPath, folderPath)) {
                                continue;
                            }
                            // String.replace swaps every occurrence of the folder path. For
                            // example, folder "/x" linked to "/shared/x" turns "/x/y" into
                            // "/shared/x/y".
                            String newLinkPath = unresolvedPath.replace(folderPath, folderLinks.get(folderPath));
                            values.put("path_lowercase", PathUtils.normalize(unresolvedPath));
                            values.put("link_path", newLinkPath);
                            values.put("structure_path", PathUtils.getParentPath(newLinkPath));
                            db.update("elements", values, "path=?", new String[]{unresolvedPath});
                            resolved = true;
                            break;
                        }
                        if (!resolved) {
                            // A queued path that lies in no recorded folder is removed, together
                            // with every row that has that path.
                            db.delete("elements", "path=?", new String[]{unresolvedPath});
                        }
                    }
                } catch (Throwable th) {
                    // this migration step is best effort
                }
                // The cursor is closed after the catch, whether or not the step finished.
                if (cursor != null) {
                    cursor.close();
                }
            }
            case 5:
                db.execSQL("ALTER TABLE elements ADD COLUMN owner_name TEXT;");
            case 6:
                db.execSQL("CREATE TABLE IF NOT EXISTS uploadingFiles (file_path TEXT PRIMARY KEY ,upload_salt TEXT,server_path TEXT,server_link_path TEXT);");
            case 7: {
                Cursor cursor = null;
                try {
                    // Only rows of type "file" get a millisecond value. Other rows keep
                    // modification_date_millis null. On SQLException the stack trace is printed
                    // and COMMIT is not reached.
                    db.execSQL("BEGIN TRANSACTION;");
                    db.execSQL("ALTER TABLE elements ADD COLUMN modification_date_millis LONG;");
                    cursor = db.query("elements", new String[]{"_id", "modification_date"}, "type == ?", new String[]{"file"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String[] args = {cursor.getString(cursor.getColumnIndex("_id"))};
                            // The legacy text column modification_date is read here and is dropped
                            // only later, by the rebuild in case 8.
                            long millis = ResponseUtils.parseDateMillis(cursor.getString(cursor.getColumnIndex("modification_date")));
                            ContentValues values = new ContentValues();
                            values.put("modification_date_millis", Long.valueOf(millis));
                            db.update("elements", values, "_id = ?", args);
                        } while (cursor.moveToNext());
                    }
                    db.execSQL("COMMIT;");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }
            case 8:
                // Rename the favorite marks to offline marks by rebuilding the elements table
                try {
                    db.execSQL("BEGIN TRANSACTION;");
                    // The new offline marks take their values from the favorite marks. The table
                    // is then renamed so it can be rebuilt without the favorite columns and
                    // modification_date.
                    db.execSQL("ALTER TABLE elements ADD COLUMN root_offline_mark INTEGER NOT NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE elements ADD COLUMN child_offline_mark INTEGER NOT NULL DEFAULT 0;");
                    db.execSQL("UPDATE elements SET child_offline_mark = child_favorite_mark;");
                    db.execSQL("UPDATE elements SET root_offline_mark = root_favorite_mark;");
                    db.execSQL("ALTER TABLE elements RENAME TO elements_backup;");
                    // The table is recreated with the full schema, including the primary key,
                    // AUTOINCREMENT and NOT NULL DEFAULT constraints, and the rows are copied in.
                    db.execSQL("CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,structure_path TEXT,link_path TEXT,type TEXT,path TEXT,path_lowercase TEXT,name TEXT,sharing TEXT,size LONG,modification_date_millis LONG,permission TEXT,owner_name TEXT,root_offline_mark INTEGER NOT NULL DEFAULT 0,child_offline_mark INTEGER NOT NULL DEFAULT 0);");
                    // _id is copied explicitly, so row ids stay the same across the rebuild.
                    db.execSQL("INSERT INTO elements (_id, structure_path, link_path, type, path, path_lowercase, name, sharing, size, modification_date_millis, permission, owner_name, root_offline_mark, child_offline_mark) SELECT _id, structure_path, link_path, type, path, path_lowercase, name, sharing, size, modification_date_millis, permission, owner_name, root_offline_mark, child_offline_mark FROM  elements_backup;");
                    db.execSQL("DROP TABLE elements_backup");
                    db.execSQL("COMMIT;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // This break ends the fall-through chain. Stored versions outside 1 to 8 take the
                // default branch and change nothing.
                break;
            default:
                break;
        }
    }
}
