/*
 * Receives one SyncItem; StructureListAdapter shows options buttons only when given one.
 */
package app.ui.lists;

import app.sync.model.SyncItem;

public interface ItemCallback {
    void accept(SyncItem item);
}
