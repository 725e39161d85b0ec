/*
 * Exposes the content URI for the uploadingFiles table under the shared provider base.
 */
package app.sync.db;

import android.net.Uri;

public interface UploadingFilesColumns {
    public static final Uri CONTENT_URI = ProviderUris.getBaseUri().buildUpon().appendPath("uploadingFiles").build();
}
