/*
 * Acts as a property delegate that creates one preferences DataStore lazily and returns the same
 * store on every later read. A volatile cache plus a private lock give double-checked locking, so
 * concurrent first reads build the store only once.
 */
package app.analytics;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Intrinsics;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;

import java.util.List;

public final class SessionSettingsDelegate {
    private final CoroutineScope scope;
    private final String name;
    private final Function1 producer;
    private final Object lock;
    private volatile DataStore cachedStore;

    public static final String getName(SessionSettingsDelegate delegate) {
        return delegate.name;
    }

    public SessionSettingsDelegate(Function1 producer, CoroutineScope scope) {
        this.name = "firebase_session_settings";
        this.producer = producer;
        this.scope = scope;
        this.lock = new Object();
    }

    /**
     * thisRef must be a Context. Only the application context from the call that creates the store
     * is used. The producer's result becomes the migration list, the corruption handler is null,
     * and the file comes from DataStoreFileProvider.
     */
    public final DataStore getValue(Object thisRef, KProperty property) {
        Context context = (Context)thisRef;
        Intrinsics.checkNotNullParameter(property, "property");
        DataStore store = this.cachedStore;
        if (store == null) {
            synchronized(this.lock) {
                // Checked again under the lock because another thread may have created the store
                // after the unlocked read.
                if (this.cachedStore == null) {
                    Context applicationContext = context.getApplicationContext();
                    Function1 producer = this.producer;
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                    this.cachedStore = PreferenceDataStoreFactory.INSTANCE.create(null, (List)producer.invoke(applicationContext), this.scope, new DataStoreFileProvider(applicationContext, this));
                }

                store = this.cachedStore;
                Intrinsics.checkNotNull(store);
            }
        }

        return store;
    }
}
