/*
 * Three constant int arrays of attribute ids, holding three, one and twenty-seven values, each in
 * ascending order.
 */
package resource.ids;

/**
 * Attribute resource id sets.
 */
public final class ResourceIds {

	public static final int[] ATTRS_SET_A = {
			2130969166,
			2130969178,
			2130969179};

	public static final int[] ATTRS_SET_B = {
			2130969589};

	/**
	 * The values are not one unbroken run, so entries must be read by index rather than computed
	 * from the first value.
	 */
	public static final int[] ATTRS_SET_C = {
			2130969742,
			2130969743,
			2130969744,
			2130969745,
			2130969746,
			2130969747,
			2130969748,
			2130969749,
			2130969750,
			2130969751,
			2130969752,
			2130969753,
			2130969754,
			2130969755,
			2130969756,
			2130969757,
			2130969758,
			2130969759,
			2130969760,
			2130969761,
			2130969762,
			2130969763,
			2130969765,
			2130969766,
			2130969768,
			2130969769,
			2130969770};
}
