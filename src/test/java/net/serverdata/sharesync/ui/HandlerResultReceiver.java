package net.serverdata.sharesync.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver as on a device: one made with a Handler gets its results on that handler's thread
 * (Robolectric's own shadow calls it on the sender's thread, e.g. a request worker).
 * Use with @Config(shadows = {JobHost.class, HandlerResultReceiver.class}).
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiver extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Implementation
    @Override
    protected void send(int resultCode, Bundle resultData) {
        // ResultReceiver's private handler field; it is null when the receiver was made without a
        // handler.
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler != null) {
            // The result then arrives only when that handler's looper runs, as on a device.
            handler.post(deliver);
        } else {
            // Without a handler the result is delivered on the sender's thread, as the platform
            // does.
            deliver.run();
        }
    }
}
