package app.ui.lists;

import app.sync.model.SyncItem;

/**
 * Filter condition checked for each structure item.
 */
public interface ItemFilter {
    /**
     * Check if item matches filter conditions.
     */
    boolean matches(SyncItem item);
}
