/*
 * Callback for an option picked on an item, given as the item and the option id.
 */
package app.dialogs;

import app.sync.model.SyncItem;

public interface ItemOptionListener {
	void onItemOptionSelected(SyncItem syncItem, int optionId);
}
