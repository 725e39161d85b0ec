package net.evvotec.sync.services;

import sync.cache.SyncCache;
import app.sync.model.FileItem;
import app.sync.model.SyncItem;
import paths.PathUtils;

import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

/**
 * Keeps each tracked task's byte counts in step with progress broadcasts.
 */
final class DownloadProgressReceiver extends DownloadBroadcastReceiver {
	// service for files download
	final FilesDownloadService service;
	
	// Receiver for download progress broadcasts
	DownloadProgressReceiver(FilesDownloadService service) {
		super();
		this.service = service;
	}
	
	// Checks whether the download is tracked by the service
	@Override
	protected final boolean matchesPath(String key) {
		return FilesDownloadService.getDownloads(service).containsKey(PathUtils.normalize(key));
	}
	
	// report progress for specified download
	@Override
	protected final void onDownloadProgress(String key, int progress, long fileSize) {
		FilesDownloadService service = this.service;
		DownloadTask task = (DownloadTask) FilesDownloadService.getDownloads(service).get(PathUtils.normalize(key));
		if (task != null) {
			task.totalSize = fileSize;
			// progress is a percentage, so 40 on a 2,000,000-byte file gives 800,000 bytes.
			task.downloadedSize = fileSize * progress / 100L;
			
			SyncCache cache = SyncCache.getInstance();
			SyncItem item;
			boolean added;
			// an allowed download that is not pending yet is added to the pending files
			if (task.allowed && !cache.hasPending(DownloadTask.getPath(task))
					&& (item = cache.getItem(DownloadTask.getUrl(task))) != null && item.isFile()) {
				cache.addPending((FileItem) item);
				added = true;
			} else {
				added = false;
			}
			
			if (added || FilesDownloadService.canDownload(service, task)) {
				FilesDownloadService.updateDownloadState(service, key, progress);
				FilesDownloadService.updateProgress(service);
			}
		}
	}
}
