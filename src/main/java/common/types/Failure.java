/*
 * Wraps a non-null Throwable as a serializable value. Two Failure objects are equal when their
 * exceptions are equal, and the hash code comes from the exception.
 */
package common.types;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Encapsulates a failure with an arbitrary [Throwable] exception.
 */
public final class Failure implements Serializable {

	public final Throwable exception;

	public Failure(Throwable exception) {
		// A null argument throws here before the field is set, so hashCode can call
		// exception.hashCode() without a null check.
		Intrinsics.checkNotNullParameter(exception, "exception");
		this.exception = exception;
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof Failure && Intrinsics.areEqual(exception, ((Failure) o).exception);
	}

	@Override
	public final int hashCode() {
		return exception.hashCode();
	}

	@Override
	public final String toString() {
		return "Failure(" + exception + ')';
	}
}
