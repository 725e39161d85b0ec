package net.evvotec.sync.ui.widgets;

/**
 * Pairs a menu item's id with the icon resource shown for it.
 */
final class MenuItemData {
    int iconResId;
    int id;

    public MenuItemData(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }
}
