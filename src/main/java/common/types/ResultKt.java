package common.types;

import java.io.Serializable;

public final class ResultKt
		implements Serializable {

	/**
	 * Returns the encapsulated [Throwable] exception if the given value is a [Failure], or `null` otherwise.
	 */
	public static <T> Throwable exceptionOrNull(Object result) {
		// Any value that is not a Failure, including null, yields null.
		return (result instanceof Failure) ? ((Failure) result).exception
				: (Throwable) null;

	}
}
