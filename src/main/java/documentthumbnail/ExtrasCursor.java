/*
 * A MatrixCursor whose extras Bundle is created with each instance and returned by getExtras, so
 * flags set on it reach the cursor's reader.
 */
package documentthumbnail;

import android.annotation.TargetApi;
import android.database.MatrixCursor;
import android.os.Bundle;

@TargetApi(value = 19)
public final class ExtrasCursor extends MatrixCursor {
    private Bundle extras;

    {
        extras = new Bundle();
    }
    public ExtrasCursor(String[] strArr) {
        super(strArr);
    }

    /**
     * Sets the loading flag to true in the extras; nothing here clears it.
     */
    public final void setLoading() {
        extras.putBoolean("loading", true);
    }

    @Override
    public final Bundle getExtras() {
        return extras;
    }
}
