package common.types;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Represents a generic pair of two values.
 * <p>
 * There is no meaning attached to values in this class, it can be used for any purpose.
 * Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 *
 * @param first  First value of the pair
 * @param second Second value of the pair
 */
public final class Pair<F, S> implements Serializable {

	private final F first;

	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public final F getFirst() {
		return first;
	}

	public final S getSecond() {
		return second;
	}

	/**
	 * Returns first component of this pair.
	 */
	public final F component1() {
		return first;
	}

	/**
	 * Returns second component of this pair.
	 */
	public final S component2() {
		return second;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		// Only the raw class is checked, so pairs with different generic types still compare equal
		// when their components match.
		if (!(o instanceof Pair)) return false;

		Pair other = (Pair) o;
		if (!Intrinsics.areEqual(first, other.first))
			return false;
		if (!Intrinsics.areEqual(second, other.second))
			return false;

		return true;
	}

	@Override
	public final int hashCode() {
		Object first = this.first;
		// The hash is 31 * hash(first) + hash(second), and a null component counts as 0. For
		// example, hashes 2 and 3 give 65.
		int result = (first != null ? first.hashCode() : 0) * 31;
		Object second = this.second;
		return result + (second != null ? second.hashCode() : 0);
	}

	/**
	 * Returns string representation of the [Pair] including its [first] and [second] values.
	 */
	@Override
	public final String toString() {
		// A null component prints as "null", so (1, null) renders "(1, null)".
		return "(" + first + ", " + second + ')';
	}
}
