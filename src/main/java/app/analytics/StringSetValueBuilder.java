package app.analytics;

import androidx.datastore.preferences.protobuf.m0_2;
import androidx.datastore.preferences.protobuf.z1_2;

import java.util.Set;

public final class StringSetValueBuilder extends m0_2 implements z1_2 {
    private StringSetValueBuilder() {
        super(FileRecordsContract.DEFAULT_INSTANCE);
    }

    StringSetValueBuilder(int unused) {
        this();
    }

    public final void setValues(Set value) {
        this.j();
        FileRecordsContract.addAllStrings((FileRecordsContract)this.f, value);
    }
}
