/*
 * Follows structure changes for items whose key is in the service's download map, copying each
 * item's availability into the matching task's allowed flag. Added, changed and listed items all
 * go through updateMode; clearing does nothing.
 */
package net.evvotec.sync.services;

import java.util.ArrayList;

import app.sync.model.SyncItem;
import paths.PathUtils;

import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

final class StructureElementChangeListener extends StrucutreElementChangeReceiver {
	// Service used to download files
	final FilesDownloadService service;
	
	// Listener for structure element change
	StructureElementChangeListener(FilesDownloadService service) {
		super();
		this.service = service;
	}
	
	private void updateMode(final SyncItem item) {
		final FilesDownloadService service = this.service;
		final DownloadTask task = (DownloadTask) FilesDownloadService.getDownloads(service).get(PathUtils.normalize(item.getKey()));
		if (task != null) {
			boolean oldMode = task.allowed;
			task.allowed = item.isAvailable();
			
			// Progress is summed again only when availability flips, since only then does the set
			// of counted tasks change.
			if (oldMode != item.isAvailable()) {
				FilesDownloadService.updateProgress(service);
			}
		}
	}
	
	@Override
	protected final void onCleared() {
	}
	
	@Override
	protected final boolean isTracked(String path) {
		return FilesDownloadService.getDownloads(service).containsKey(PathUtils.normalize(path));
	}
	
	@Override
	protected final void onListChanged(ArrayList items) {
		// The list is cast to SyncItem elements without a check; any other element type fails with
		// a ClassCastException.
		for (SyncItem item : (ArrayList<SyncItem>) items) {
			updateMode(item);
		}
	}
	
	@Override
	protected final void onElementAdded(SyncItem item) {
		updateMode(item);
	}
	
	@Override
	protected final void onElementChanged(SyncItem item) {
		updateMode(item);
	}
}
