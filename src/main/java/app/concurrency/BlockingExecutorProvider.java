package app.concurrency;

import c4.g0_2;
import c4.h_2;

import c6.l_2;

import java.util.concurrent.Executor;

import k6.j1_2;

/**
 * Resolves the Executor registered under the b4.a_2 qualifier and passes it through j1_2.b; a
 * missing registration fails the l_2.d check.
 */
public final class BlockingExecutorProvider implements h_2 {
    public static final BlockingExecutorProvider INSTANCE = new BlockingExecutorProvider();

    @Override
    public final Object a(c4.d_2 container) {
        Object executor = container.b(new g0_2(b4.a_2.class, Executor.class));
        l_2.d(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return j1_2.b((Executor) executor);
    }
}
