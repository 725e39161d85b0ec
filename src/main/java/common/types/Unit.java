/*
 * Singleton marker: the private constructor makes INSTANCE the only instance.
 */
package common.types;

public final class Unit {

	public static final Unit INSTANCE = new Unit();

	private Unit() {}

	@Override
	public final String toString() {
		return "kotlin.Unit";
	}
}
