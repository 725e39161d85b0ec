/*
 * Caches a drawer row's icon, title, counter and spacer views for reuse.
 */
package app.ui.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class DrawerItemHolder {

    ImageView iconView;
    TextView titleView;
    TextView counterView;
    View spaceView;

    DrawerItemHolder() {
    }
}
