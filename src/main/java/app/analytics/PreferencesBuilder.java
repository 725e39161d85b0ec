package app.analytics;

import androidx.datastore.preferences.protobuf.m0_2;
import androidx.datastore.preferences.protobuf.z1_2;

public final class PreferencesBuilder extends m0_2 implements z1_2 {
    private PreferencesBuilder() {
        super(DownloadContract.DEFAULT_INSTANCE);
    }

    PreferencesBuilder(int unused) {
        this();
    }

    public final void putValue(ProgressItem value, String key) {
        key.getClass();
        this.j();
        DownloadContract.mutablePreferences((DownloadContract)this.f).put(key, value);
    }
}
