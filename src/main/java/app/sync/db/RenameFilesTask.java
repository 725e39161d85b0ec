/*
 * Rewrites stored server filenames from one path prefix to another on the executor thread. Both
 * prefixes are normalized first. Candidate rows are found with LIKE on the old prefix plus %, and
 * each is then updated on its own by exact server_filename match. PathUtils.isInside decides
 * whether a candidate is really under the old prefix; rows that only share its text are written
 * back unchanged.
 */
package app.sync.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.jetbrains.annotations.NotNull;

import paths.PathUtils;
import net.evvotec.sync.SyncAppManager;

final class RenameFilesTask implements Runnable {

    final String oldPrefix;
    final String newPrefix;

    RenameFilesTask(String oldPrefix, String newPrefix) {
        this.oldPrefix = oldPrefix;
        this.newPrefix = newPrefix;
    }

    @Override
    public final void run() {

        final @NotNull
        String p_oldPrefix = PathUtils.normalize(oldPrefix);
        final @NotNull
        String p_newPrefix = PathUtils.normalize(newPrefix);
        final @NotNull
        ContentResolver contentResolver =
                SyncAppManager.getAppContext().getContentResolver();
        final @NotNull
        String[] projection = { "server_filename" };
        final @NotNull
        String selection = "server_filename LIKE ?";
        final @NotNull
        String[] selectionArgs = new String[] { p_oldPrefix + "%" };
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    FileRecordsContract.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // No cursor or no matching rows means nothing to rename; the finally still closes the
            // cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // One ContentValues is reused for every row and cleared after each update.
            ContentValues values = new ContentValues();
            do {
                String filename = cursor.getString(0);
                String[] whereArgs = new String[]{ filename };
                // Only the leading occurrence of the old prefix in a name at or below it is
                // swapped; later occurrences, and siblings that only share its text, are kept.
                values.put("server_filename", PathUtils.isInside(filename, p_oldPrefix)
                        ? p_newPrefix + filename.substring(p_oldPrefix.length()) : filename);
                // For example, if the normalized prefixes are /a and /b, a stored /a/x.txt is
                // rewritten as /b plus everything after its first two characters, giving /b/x.txt.
                contentResolver.update(
                        FileRecordsContract.CONTENT_URI,
                        values,
                        "server_filename=?",
                        whereArgs
                );
                values.clear();
            } while (cursor.moveToNext());
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
