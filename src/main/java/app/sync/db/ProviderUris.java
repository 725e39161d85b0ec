/*
 * Holds the provider's base URI, which every CONTENT_URI extends with a path segment.
 */
package app.sync.db;

import android.net.Uri;

public final class ProviderUris {
    private static final Uri BASE_URI = Uri.parse("content://net.serverdata.sharesync.ui.db");

    static Uri getBaseUri() {
        return BASE_URI;
    }
}
