/*
 * Abstract PermissionCallback whose denial handler shows a long toast with the storage-declined
 * message, using the context given at construction; subclasses supply onPermissionGranted and may
 * override the denial.
 */
package permission;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import net.serverdata.sharesync.ui.R;

public abstract class ToastPermissionCallback implements PermissionCallback {
    private final Context context;

    public ToastPermissionCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public void onPermissionDenied() {
        Context context = this.context;
        String string = context.getString(R.string.permission_declined_message_storage);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri\u2026declined_message_storage)");
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(context, string, 1).show();
    }
}
