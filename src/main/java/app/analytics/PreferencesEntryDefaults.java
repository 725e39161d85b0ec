package app.analytics;

import androidx.datastore.preferences.protobuf.q1_2;
import androidx.datastore.preferences.protobuf.t3_2;

final class PreferencesEntryDefaults {
    static final q1_2 MAP_ENTRY_DEFAULT = q1_2.d(t3_2.g, t3_2.MESSAGE, ProgressItem.getDefaultInstance());
}
