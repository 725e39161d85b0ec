package common.types;

import kotlin.jvm.functions.Function0;

public final class LazyKt extends LazyKtBase {

	/**
	 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
	 * <p>
	 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
	 * <p>
	 * Note that the returned instance uses itself to synchronize on. Do not synchronize from external code on
	 * the returned instance as it may cause accidental deadlock.
	 */
	public static <T> Lazy<T> lazy(Function0<T> initializer) {
		// Each call returns a new instance that locks on itself, so separate calls never share a
		// value or a lock.
		return new SynchronizedLazy<>(initializer);
	}
}
