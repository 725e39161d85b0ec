package res;

import net.serverdata.sharesync.ui.R;

/**
 * Attribute sets of library widgets that the app draws itself.
 */
public final class Styleable {

	/**
	 * The attributes of the drawer toggle arrow, in the order the app's R lists them.
	 */
	public static final int[] DrawerArrowToggle = R.styleable.DrawerArrowToggle;

	private Styleable() {
	}
}
