package app.analytics;

import android.content.Context;

import functions.Callback;
import runtime.ArgumentChecks;
import runtime.LambdaBase;

import java.io.File;

final class DataStoreFileProvider extends LambdaBase implements Callback {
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
        ArgumentChecks.requireValue(applicationContext, "applicationContext");
        String name = SessionSettingsDelegate.getName(this.owner);
        ArgumentChecks.requireParameter(name, "name");
        String fileName = ArgumentChecks.join(".preferences_pb", name);
        ArgumentChecks.requireParameter(fileName, "fileName");
        return new File(applicationContext.getApplicationContext().getFilesDir(), ArgumentChecks.join(fileName, "datastore/"));
    }
}
