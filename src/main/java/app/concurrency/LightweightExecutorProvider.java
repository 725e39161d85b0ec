/*
 * Component factory that looks up the Executor the container binds to the Lightweight qualifier
 * and wraps it with ExecutorsKt.from as a coroutine dispatcher, so coroutines dispatched there run
 * on that executor. INSTANCE is a shared factory with no state.
 */
package app.concurrency;

import com.google.firebase.components.Qualified;
import com.google.firebase.components.ComponentFactory;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

import kotlinx.coroutines.ExecutorsKt;

public final class LightweightExecutorProvider implements ComponentFactory {
    public static final LightweightExecutorProvider INSTANCE = new LightweightExecutorProvider();

    @Override
    public final Object create(com.google.firebase.components.ComponentContainer container) {
        Object executor = container.get(new Qualified(com.google.firebase.annotations.concurrent.Lightweight.class, Executor.class));
        // Throws NullPointerException if the container returned null for this key.
        Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return ExecutorsKt.from((Executor) executor);
    }
}
