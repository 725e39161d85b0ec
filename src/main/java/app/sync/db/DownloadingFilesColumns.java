/*
 * Exposes the content URI for the downloadingFiles table under the shared provider base.
 */
package app.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DownloadingFilesColumns extends BaseColumns {
    public static final Uri CONTENT_URI = ProviderUris.getBaseUri().buildUpon().appendPath("downloadingFiles").build();
}
