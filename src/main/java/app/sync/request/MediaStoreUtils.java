/*
 * Queries MediaStore for CameraUploadTask, choosing the images collection URI by API level and
 * returning matching rows as MediaFile objects in ascending modification date. Both methods first
 * read CameraUploadTask.LOADED.
 */
package app.sync.request;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;

import net.evvotec.sync.SyncAppManager;
import kotlin.jvm.internal.Intrinsics;

public final class MediaStoreUtils {

    public static final Uri getImagesUri() {
        // Reading LOADED makes sure CameraUploadTask is initialised first.
        int loaded = CameraUploadTask.LOADED;
        // From API 29 the external volume URI comes from getContentUri("external"); earlier
        // versions use the EXTERNAL_CONTENT_URI constant.
        if (Build.VERSION.SDK_INT >= 29) {
            Uri contentUri = MediaStore.Images.Media.getContentUri("external");
            Intrinsics.checkNotNullExpressionValue(contentUri, "{\n                    Me…TERNAL)\n                }");
            return contentUri;
        }
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intrinsics.checkNotNullExpressionValue(externalContentUri, "{\n                    Me…ENT_URI\n                }");
        return externalContentUri;
    }

    /**
     * Returns rows with date_modified above since and a positive size, minus excludedIds. With
     * since 1000 and excludedIds [3, 7], the selection is "date_modified > ? AND _size > 0 AND _id
     * NOT IN (3, 7)" with argument "1000". A null cursor or no rows gives an empty list, and the
     * cursor is closed in finally with close errors ignored.
     */
    public static final ArrayList queryMediaFiles(Uri uri, long since, ArrayList excludedIds) {
        int loaded = CameraUploadTask.LOADED;
        ArrayList files = new ArrayList();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder("date_modified > ? AND _size > 0");
            if (!excludedIds.isEmpty()) {
                sb.append(" AND _id NOT IN (");
                sb.append(TextUtils.join(", ", excludedIds));
                sb.append(")");
            }
            cursor = SyncAppManager.getAppContext().getContentResolver().query(uri, new String[]{"_id", "_data", "date_modified"}, sb.toString(), new String[]{String.valueOf(since)}, "date_modified ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Indexes 0, 1 and 2 follow the projection order _id, _data, date_modified.
                    long id = cursor.getLong(0);
                    MediaFile mediaFile = new MediaFile(cursor.getString(1), id, cursor.getLong(2));
                    // Rows with an empty or null path are dropped, since they cannot be uploaded
                    // by path.
                    if (!TextUtils.isEmpty(mediaFile.getPath())) {
                        files.add(mediaFile);
                    }
                } while (cursor.moveToNext());
            }
            return files;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
