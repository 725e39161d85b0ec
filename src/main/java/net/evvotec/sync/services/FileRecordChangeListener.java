/*
 * Keeps the sizes of queued downloads in step with their stored file records: for paths in the
 * service's download map, each updated record's cached size replaces the task's totalSize, which
 * the progress sums then use.
 */
package net.evvotec.sync.services;

import paths.PathUtils;
import storage.model.FileInfo;

import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;

final class FileRecordChangeListener extends FileRecordChangeReceiver {
	// service for files download
	final FilesDownloadService service;
	
	// receiver for changing downloaded fileInfo records
	FileRecordChangeListener(FilesDownloadService service) {
		super();
		this.service = service;
	}
	
	@Override
	protected final boolean matchesPath(String path) {
		return FilesDownloadService.getDownloads(service).containsKey(PathUtils.normalize(path));
	}
	
	@Override
	protected final void onRecordUpdated(String path, FileInfo fileInfo) {
		DownloadTask task = (DownloadTask) FilesDownloadService.getDownloads(service).get(PathUtils.normalize(path));
		if (task != null) {
			task.totalSize = fileInfo.getCachedSize();
		}
	}
	
	@Override
	protected final void onRecordsUpdated(String[] paths, FileInfo[] items) {
		// paths and items are parallel arrays; items must hold at least as many entries as paths.
		for (int count = 0; count < paths.length; count++) {
			onRecordUpdated(paths[count], items[count]);
		}
	}
}
