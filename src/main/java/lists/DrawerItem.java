package lists;

/**
 * An entry of the navigation drawer: title, icon, whether a gap follows it, and the badge count
 * (0 shows no badge).
 */
public final class DrawerItem {
    private final String title;
    private final int iconResId;
    private final boolean space;
    /**
     * Not final, because the badge can change after the item is built. 0 hides the badge.
     */
    private int counter;

    public DrawerItem(String title, int iconResId, boolean space) {
        this.title = title;
        this.iconResId = iconResId;
        this.space = space;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean hasSpace() {
        return space;
    }

    public int getCounter() {
        return counter;
    }

    public void setBadgeCount(int count) {
        this.counter = count;
    }
}
