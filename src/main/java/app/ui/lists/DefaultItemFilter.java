/*
 * Item filter that rejects every sync item, because matches always returns false.
 */
package app.ui.lists;

import app.sync.model.SyncItem;

final class DefaultItemFilter implements ItemFilter {

    @Override
    public final boolean matches(SyncItem item) {
        return false;
    }
}
