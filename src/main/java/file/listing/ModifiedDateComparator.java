/*
 * Orders FileInfo entries by the last-modified time of the file at each local path, oldest first.
 */
package file.listing;

import java.io.File;
import java.util.Comparator;

import storage.model.FileInfo;

final class ModifiedDateComparator implements Comparator<FileInfo> {
	@Override
	public final int compare(FileInfo fileInfo1, FileInfo fileInfo2) {
		File file = new File(fileInfo1.getLocalPath());
		File file2 = new File(fileInfo2.getLocalPath());
		// File.lastModified returns 0 for a missing file, so such entries sort ahead of existing
		// ones.
		long lastModifiedFirst = file.lastModified();
		long lastModifiedSecond = file2.lastModified();
		return lastModifiedFirst < lastModifiedSecond ? -1 : (lastModifiedFirst == lastModifiedSecond ? 0 : 1);
	}
}
