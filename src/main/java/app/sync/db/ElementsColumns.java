/*
 * Exposes the content URI for the elements table under the provider base.
 */
package app.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ElementsColumns extends BaseColumns {
    public static final Uri CONTENT_URI = ProviderUris.getBaseUri().buildUpon().appendPath("elements").build();
}
