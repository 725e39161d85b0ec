/*
 * Builds a ProgressItem protobuf-lite message one value at a time. Each setter first calls
 * copyOnWrite so the builder works on its own mutable copy rather than a message already built. It
 * then passes the value to ProgressItem's matching static writer. The string-set setter takes a
 * StringSetValueBuilder instead of a finished message.
 */
package app.analytics;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;

public final class PreferenceValueBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    private PreferenceValueBuilder() {
        super(ProgressItem.DEFAULT_INSTANCE);
    }

    /**
     * The int argument is ignored; construction starts from ProgressItem.DEFAULT_INSTANCE.
     */
    PreferenceValueBuilder(int unused) {
        this();
    }

    public final void setBoolean(boolean value) {
        this.copyOnWrite();
        ProgressItem.putBoolean((ProgressItem)this.instance, value);
    }

    public final void setDouble(double value) {
        this.copyOnWrite();
        ProgressItem.putDouble((ProgressItem)this.instance, value);
    }

    public final void setFloat(float value) {
        this.copyOnWrite();
        ProgressItem.putFloat((ProgressItem)this.instance, value);
    }

    public final void setInt(int value) {
        this.copyOnWrite();
        ProgressItem.putInt((ProgressItem)this.instance, value);
    }

    public final void setLong(long value) {
        this.copyOnWrite();
        ProgressItem.putLong((ProgressItem)this.instance, value);
    }

    public final void setString(String value) {
        this.copyOnWrite();
        ProgressItem.putString((ProgressItem)this.instance, value);
    }

    public final void setStringSet(StringSetValueBuilder value) {
        this.copyOnWrite();
        ProgressItem.putStringSet((ProgressItem)this.instance, value);
    }
}
