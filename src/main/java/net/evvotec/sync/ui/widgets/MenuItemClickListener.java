/*
 * Sends a menu row's position and item id to the owning button's item-click handler when that
 * row's icon is tapped.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener{
    final MenuAdapter instance;
    final int position;
    final MenuItemData item;

    MenuItemClickListener(MenuAdapter adapter, int i, MenuItemData item) {
        this.instance = adapter;
        this.position = i;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The parent and view arguments are null, so the handler can rely only on the position and
        // the id.
        instance.button.onItemClick(null, null, position, item.id);
    }
}
