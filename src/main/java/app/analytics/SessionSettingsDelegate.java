package app.analytics;

import android.content.Context;

import coroutines.CoroutineScope;
import functions.ResultCallback;
import reflect.PropertyRef;
import runtime.ArgumentChecks;
import store.PreferencesStore;
import store.PreferencesStoreFactory;

import java.util.List;

public final class SessionSettingsDelegate {
    private final CoroutineScope scope;
    private final String name;
    private final ResultCallback producer;
    private final Object lock;
    private volatile PreferencesStore cachedStore;

    public static final String getName(SessionSettingsDelegate delegate) {
        return delegate.name;
    }

    public SessionSettingsDelegate(ResultCallback producer, CoroutineScope scope) {
        this.name = "firebase_session_settings";
        this.producer = producer;
        this.scope = scope;
        this.lock = new Object();
    }

    public final PreferencesStore getValue(Object thisRef, PropertyRef property) {
        Context context = (Context)thisRef;
        ArgumentChecks.requireParameter(property, "property");
        PreferencesStore store = this.cachedStore;
        if (store == null) {
            synchronized(this.lock) {
                if (this.cachedStore == null) {
                    Context applicationContext = context.getApplicationContext();
                    ResultCallback producer = this.producer;
                    ArgumentChecks.requireValue(applicationContext, "applicationContext");
                    this.cachedStore = PreferencesStoreFactory.create((List)producer.invoke(applicationContext), this.scope, new DataStoreFileProvider(applicationContext, this));
                }

                store = this.cachedStore;
                ArgumentChecks.requireNotNull(store);
            }
        }

        return store;
    }
}
