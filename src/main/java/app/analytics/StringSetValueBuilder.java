/*
 * Builds the FileRecordsContract message that PreferenceValueBuilder.setStringSet accepts.
 * setValues copies on write and then passes the whole set to FileRecordsContract.addAllStrings.
 */
package app.analytics;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;

import java.util.Set;

public final class StringSetValueBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    private StringSetValueBuilder() {
        super(FileRecordsContract.DEFAULT_INSTANCE);
    }

    StringSetValueBuilder(int unused) {
        this();
    }

    public final void setValues(Set value) {
        this.copyOnWrite();
        FileRecordsContract.addAllStrings((FileRecordsContract)this.instance, value);
    }
}
