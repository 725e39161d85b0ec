/*
 * Orders sync items by title alphabetically, ignoring case, as sortByName and sortFoldersFirst use
 * it.
 */
package file.listing;

import java.util.Comparator;

import app.sync.model.SyncItem;

final class NameComparator implements Comparator<SyncItem> {
	@Override
	public final int compare(SyncItem syncItem1, SyncItem syncItem2) {
		return syncItem1.getTitle().compareToIgnoreCase(syncItem2.getTitle());
	}
}
