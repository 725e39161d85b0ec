/*
 * Builds a DownloadContract message by putting ProgressItem values under string keys into its
 * mutable preferences map.
 */
package app.analytics;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;

public final class PreferencesBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    private PreferencesBuilder() {
        super(DownloadContract.DEFAULT_INSTANCE);
    }

    PreferencesBuilder(int unused) {
        this();
    }

    public final void putValue(ProgressItem value, String key) {
        // Fails with NullPointerException on a null key before copyOnWrite runs or the map is
        // touched.
        key.getClass();
        this.copyOnWrite();
        DownloadContract.mutablePreferences((DownloadContract)this.instance).put(key, value);
    }
}
