package res;

import net.serverdata.sharesync.ui.R;

/**
 * Attribute sets of library widgets that the app draws itself.
 */
public final class Styleable {

	/**
	 * The attributes of the drawer toggle arrow, in the order the drawable reads them by index
	 * (alphabetical, as the library lists them): arrowHeadLength 0, arrowShaftLength 1,
	 * barLength 2, color 3, drawableSize 4, gapBetweenBars 5, spinBars 6, thickness 7.
	 */
	public static final int[] DrawerArrowToggle = {R.attr.arrowHeadLength, R.attr.arrowShaftLength,
			R.attr.barLength, R.attr.color, R.attr.drawableSize, R.attr.gapBetweenBars, R.attr.spinBars,
			R.attr.thickness};

	/**
	 * Constants only. Widgets read DrawerArrowToggle by index, so its order must stay as listed.
	 */
	private Styleable() {
	}
}
