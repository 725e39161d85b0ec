/*
 * Holds the map-entry prototype that protobuf-lite uses for entries with string keys and
 * ProgressItem message values.
 */
package app.analytics;

import androidx.datastore.preferences.protobuf.MapEntryLite;
import androidx.datastore.preferences.protobuf.WireFormat;

final class PreferencesEntryDefaults {
    static final MapEntryLite MAP_ENTRY_DEFAULT = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, ProgressItem.getDefaultInstance());
}
