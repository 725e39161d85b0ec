/*
 * Lazily supplies the file that backs a preferences DataStore. When invoked with no arguments, it
 * reads the name of the owning SessionSettingsDelegate and places a file with that name under the
 * app's files directory.
 */
package app.analytics;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;

final class DataStoreFileProvider extends Lambda implements Function0 {
    final Context applicationContext;
    final SessionSettingsDelegate owner;

    DataStoreFileProvider(Context context, SessionSettingsDelegate sessionSettingsDelegate) {
        super(0);
        this.applicationContext = context;
        this.owner = sessionSettingsDelegate;
    }

    @Override
    public final Object invoke() {
        Context applicationContext = this.applicationContext;
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        String name = SessionSettingsDelegate.getName(this.owner);
        Intrinsics.checkNotNullParameter(name, "name");
        String fileName = name + ".preferences_pb";
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        // With the name firebase_session_settings, the result is
        // filesDir/datastore/firebase_session_settings.preferences_pb, where filesDir is taken
        // from the application context.
        return new File(applicationContext.getApplicationContext().getFilesDir(), "datastore/" + fileName);
    }
}
