package app.analytics;

import androidx.datastore.preferences.protobuf.m0_2;
import androidx.datastore.preferences.protobuf.z1_2;

public final class PreferenceValueBuilder extends m0_2 implements z1_2 {
    private PreferenceValueBuilder() {
        super(ProgressItem.DEFAULT_INSTANCE);
    }

    PreferenceValueBuilder(int unused) {
        this();
    }

    public final void setBoolean(boolean value) {
        this.j();
        ProgressItem.putBoolean((ProgressItem)this.f, value);
    }

    public final void setDouble(double value) {
        this.j();
        ProgressItem.putDouble((ProgressItem)this.f, value);
    }

    public final void setFloat(float value) {
        this.j();
        ProgressItem.putFloat((ProgressItem)this.f, value);
    }

    public final void setInt(int value) {
        this.j();
        ProgressItem.putInt((ProgressItem)this.f, value);
    }

    public final void setLong(long value) {
        this.j();
        ProgressItem.putLong((ProgressItem)this.f, value);
    }

    public final void setString(String value) {
        this.j();
        ProgressItem.putString((ProgressItem)this.f, value);
    }

    public final void setStringSet(StringSetValueBuilder value) {
        this.j();
        ProgressItem.putStringSet((ProgressItem)this.f, value);
    }
}
