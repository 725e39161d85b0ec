package app.analytics;

import contexts.CoroutineContexts;
import coroutines.CompletableJob;
import coroutines.Dispatchers;
import coroutines.Scopes;
import coroutines.Supervisors;

public final class SessionSettingsFactory {
    public static SessionSettingsDelegate create() {
        ContextInitializer migrations = ContextInitializer.INSTANCE;
        kotlinx.coroutines.scheduling.c_2 dispatcher = Dispatchers.backgroundDispatcher();
        CompletableJob job = Supervisors.newJob();
        dispatcher.getClass();
        kotlinx.coroutines.internal.e_2 scope = Scopes.create(CoroutineContexts.plus(dispatcher, job));
        return new SessionSettingsDelegate(migrations, scope);
    }
}
