package app.concurrency;

import c4.g0_2;
import c4.h_2;

import c6.l_2;

import java.util.concurrent.Executor;

import k6.j1_2;

/**
 * Same lookup as the other providers, keyed by the b4.c_2 qualifier; the cast assumes the
 * container holds an Executor there.
 */
public final class LightweightExecutorProvider implements h_2 {
    public static final LightweightExecutorProvider INSTANCE = new LightweightExecutorProvider();

    @Override
    public final Object a(c4.d_2 container) {
        Object executor = container.b(new g0_2(b4.c_2.class, Executor.class));
        l_2.d(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return j1_2.b((Executor) executor);
    }
}
