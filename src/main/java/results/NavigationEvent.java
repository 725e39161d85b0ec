package results;

import app.sync.model.SyncItem;

/**
 * A folder was loaded and can be opened; item is null for a root.
 */
public final class NavigationEvent extends TaskResult {
    private final String path;
    private final SyncItem item;

    /**
     * item is null for roots; path still names the loaded folder.
     */
    public NavigationEvent(String path, SyncItem item) {
        super(0);
        this.path = path;
        this.item = item;
    }

    public final String getPath() {
        return this.path;
    }

    public final SyncItem getItem() {
        return this.item;
    }
}
