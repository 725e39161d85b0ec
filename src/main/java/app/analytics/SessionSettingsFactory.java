/*
 * Creates the session-settings delegate with ContextInitializer as its producer and a scope on the
 * IO dispatcher with a SupervisorJob. With a SupervisorJob, one failed child coroutine does not
 * cancel the whole scope.
 */
package app.analytics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public final class SessionSettingsFactory {
    public static SessionSettingsDelegate create() {
        ContextInitializer migrations = ContextInitializer.INSTANCE;
        kotlinx.coroutines.CoroutineDispatcher dispatcher = Dispatchers.getIO();
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        dispatcher.getClass();
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(job));
        return new SessionSettingsDelegate(migrations, scope);
    }
}
