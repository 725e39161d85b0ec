/*
 * Orders file items by modified time, newest first; the comparison reads getModifiedTime, not a
 * size.
 */
package file.listing;

import java.util.Comparator;

import app.sync.model.FileItem;
import app.sync.model.SyncItem;

final class SizeComparator implements Comparator<SyncItem> {
	@Override
	public final int compare(SyncItem syncItem1, SyncItem syncItem2) {
		// Either argument not being a file throws IllegalArgumentException naming the first item's
		// key, even when only the second one is not a file.
		if ((!syncItem1.isFile()) || (!syncItem2.isFile())) {
			throw new IllegalArgumentException("Specified argument is not a FileElement: " + syncItem1.getKey());
		}
		long timestampFirst = ((FileItem) syncItem1).getModifiedTime();
		long timestampSecond = ((FileItem) syncItem2).getModifiedTime();
		return (timestampFirst > timestampSecond ? -1 : (timestampFirst == timestampSecond ? 0 : 1));
	}
}
