/*
 * Exposes two content URIs under the provider base: one for the files table and one for files
 * joined with elements.
 */
package app.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface FilesColumns extends BaseColumns {
    public static final Uri CONTENT_URI = ProviderUris.getBaseUri().buildUpon().appendPath("files").build();
    public static final Uri JOIN_CONTENT_URI = ProviderUris.getBaseUri().buildUpon().appendPath("files_join_elements").build();
}
