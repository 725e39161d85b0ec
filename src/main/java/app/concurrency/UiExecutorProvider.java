package app.concurrency;

import c4.g0_2;
import c4.h_2;

import c6.l_2;

import java.util.concurrent.Executor;

import k6.j1_2;

/**
 * Resolves the Executor registered under the b4.d_2 qualifier; l_2.d rejects a null result before
 * the cast.
 */
public final class UiExecutorProvider implements h_2 {
    public static final UiExecutorProvider INSTANCE = new UiExecutorProvider();

    @Override
    public final Object a(c4.d_2 container) {
        Object executor = container.b(new g0_2(b4.d_2.class, Executor.class));
        l_2.d(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return j1_2.b((Executor) executor);
    }
}
