/*
 * Computes a value once, on the first getValue call, and caches it. It uses double-checked locking
 * on itself. A volatile read returns the cached value without locking. Inside the lock the field
 * is checked again, so only one thread runs the initializer. The UNINITIALIZED sentinel marks the
 * empty state, and after a successful run the initializer reference is dropped.
 */
package common.types;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

final class SynchronizedLazy<T> implements Lazy<T>, Serializable {

	private Function0<T> initializer;

	private volatile Object storedValue;

	private final Object lock;

	/**
	 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer]
	 * and lock object itself to synchronize on.
	 */
	public SynchronizedLazy(Function0<T> initializer) {
		this.initializer = initializer;
		this.storedValue = StructureContract.UNINITIALIZED;
		this.lock = this;
	}

	public final boolean isInitialized() {
		return storedValue != StructureContract.UNINITIALIZED;
	}

	@SuppressWarnings("unchecked")
	public final T getValue() {
		T value = (T) storedValue;
		StructureContract uninitialized = StructureContract.UNINITIALIZED;

		if (value != uninitialized)
			return value;

		synchronized (lock) {
			Object current = storedValue;
			if (current == uninitialized) {
				Function0<T> it = initializer;
				Intrinsics.checkNotNull(it);

				value = (it.invoke());
				storedValue = value;
				// If invoke throws, storedValue keeps the sentinel and the initializer is kept, so
				// the next getValue call runs it again.
				initializer = null;
			} else {
				value = (T) current;
			}
		}

		return value;
	}

	@Override
	public final String toString() {
		// isInitialized is checked first, so printing never runs the initializer.
		return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
	}
}
