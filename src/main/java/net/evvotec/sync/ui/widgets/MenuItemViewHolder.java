package net.evvotec.sync.ui.widgets;

import com.getbase.floatingactionbutton.FloatingActionButton;

/**
 * Caches a menu row's icon button so recycled rows skip the view lookup.
 */
final class MenuItemViewHolder {
    FloatingActionButton icon;
}
