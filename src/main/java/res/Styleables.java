package res;

import resource.ids.ResourceIds;

/**
 * Attribute sets read by the sip widgets with obtainStyledAttributes; an index into a TypedArray
 * is a position in these arrays.
 */
public final class Styleables {

	/**
	 * Font name, then two colors.
	 */
	public static final int[] FONT_ATTRS = ResourceIds.ATTRS_SET_A;

	/**
	 * The tab layout's attributes; 22 is the selected and 24 the unselected text appearance.
	 */
	public static final int[] TAB_LAYOUT = ResourceIds.ATTRS_SET_C;

	/**
	 * Constants only. These are the ResourceIds arrays themselves, so their order is set there.
	 */
	private Styleables() {
	}
}
