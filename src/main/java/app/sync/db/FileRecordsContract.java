package app.sync.db;

import android.net.Uri;

/**
 * Provider URIs of the files table (local copies of server files).
 */
public interface FileRecordsContract extends FilesColumns {
    /**
     * The files table joined with elements, for the offline marks of each record.
     */
    public static final Uri JOINED_CONTENT_URI = FilesColumns.JOIN_CONTENT_URI;
}
