/*
 * Callback that receives the sync item a list click refers to.
 */
package app.ui.lists;

import app.sync.model.SyncItem;

public interface StructureClickListener {
    void onClick(SyncItem item);
}
