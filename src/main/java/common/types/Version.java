package common.types;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

/**
 * Each component must fit in 0..255, so the three can be packed into one int that sorts the same
 * way as the dotted version.
 */
public final class Version implements Comparable<Version> {

	/**
	 * The version 1.9.10.
	 */
	public static final Version CURRENT = new Version();

	private final int major;

	private final int minor;

	private final int patch;

	private final int encoded;

	public Version() {
		major = 1;
		minor = 9;
		patch = 10;
		if (new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor)
				&& new IntRange(0, 255).contains(patch)) {
			// Each component gets its own byte. For example, 1.9.10 gives 65536 + 2304 + 10 =
			// 67850.
			encoded = (major << 16) + (minor << 8) + patch;
		} else throw new IllegalArgumentException(("Version components are out of range: "
				+ major + '.' + minor + '.' + patch).toString());
	}

	/**
	 * Compares this value with the specified value for order.
	 * Returns zero if this value is equal to the specified other value, a negative number if it's less than other,
	 * or a positive number if it's greater than other.
	 */
	@Override
	public final int compareTo(Version other) {
		Intrinsics.checkNotNullParameter(other, "other");
		// The encoded value is at most 16777215, so this subtraction cannot overflow. A null
		// argument is rejected before it is used.
		return encoded - other.encoded;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		Version other = (o instanceof Version) ? (Version) o : null;
		if (other == null) return false;
		return encoded == other.encoded;
	}

	@Override
	public final int hashCode() {
		return encoded;
	}

	@Override
	public final String toString() {
		return major + "." + minor + '.' + patch;
	}
}
