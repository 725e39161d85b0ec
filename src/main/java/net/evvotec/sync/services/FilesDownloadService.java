/*
 * Queues and runs file downloads in the background and keeps the pending-file cache, item progress
 * records, structure broadcasts and a progress notification in step with them. Intents arrive one
 * at a time on the base class's worker thread, where onHandleIntent adds, reprioritizes or cancels
 * tasks. The tasks run on a TaskExecutor, and their results, progress broadcasts and record or
 * structure changes reach the service from other threads through the package helpers. All of them
 * share the downloads map, keyed by normalized server path. The service stops itself once that map
 * is empty after a finish or cancel.
 */
package net.evvotec.sync.services;

import android.content.Intent;

import sync.cache.SyncCache;
import app.sync.model.SyncItem;
import notifications.ProgressNotifier;
import paths.PathUtils;
import app.task.queue.PrioritizedFuture;
import app.task.queue.TaskExecutor;
import app.sync.request.CachedFileDownloadTask;
import results.TaskResult;
import storage.model.FileInfo;
import storage.model.ItemMetadata;
import storage.model.OfflineState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;
import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

/**
 * Background service for files download
 */
public class FilesDownloadService extends BackgroundService {
	public static final int DEFAULT_STATE = 0;
	private final TaskExecutor executor = new TaskExecutor(TimeUnit.MILLISECONDS);
	/**
	 * Normalized server path to DownloadTask; compound updates synchronize on this map.
	 */
	private final HashMap downloads = new HashMap(3);
	// count and size of the downloads that already finished
	private DownloadStatistics statistics = new DownloadStatistics();
	/**
	 * Set by cancel-all; while set, ending downloads send no per-item structure update.
	 */
	private boolean cancellingAll = false;
	/**
	 * True only during a batch cancel, suppressing per-item updates and the 100 percent batch
	 * broadcast until one sendBatch at the end.
	 */
	private boolean cancellingBatch = false;
	private final DownloadBroadcastReceiver downloadReceiver = new DownloadProgressReceiver(this);
	private final FileRecordChangeReceiver fileRecordReceiver = new FileRecordChangeListener(this);
	private final StrucutreElementChangeReceiver structureReceiver = new StructureElementChangeListener(this);
	private ProgressNotifier progressNotifier;
	private int activeCount = -1;
	private int lastPercent = -1;
	/**
	 * Set from the cancel-all intent and cleared by every other action; while set, reports cancel
	 * the notification instead of updating it.
	 */
	private boolean cancelAfterLogout;
	
	static TaskExecutor getExecutor(final FilesDownloadService service) {
		return service.executor;
	}
	
	static HashMap getDownloads(final FilesDownloadService service) {
		return service.downloads;
	}
	
	static boolean canDownload(final FilesDownloadService service, final DownloadTask task) {
		return canDownload(task);
	}
	
	static void updateProgress(final FilesDownloadService service) {
		service.recalculateProgress();
	}
	
	static void finishDownload(final FilesDownloadService service, final String path, final TaskResult result) {
		service.onDownloadFinished(path, result);
	}
	
	static void updateDownloadState(final FilesDownloadService service, final String path, final int progress) {
		service.updateDownloadStatus(1, progress, path);
	}
	
	/**
	 * A task counts toward progress and status only if it is allowed and its path is pending in
	 * the sync cache; null never counts.
	 */
	private static boolean canDownload(final DownloadTask data) {
		if (data == null || !data.allowed) {
			return false;
		} else {
			SyncCache cache = SyncCache.getInstance();
			if (cache.hasPending(DownloadTask.getPath(data))) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private void reportProgress(final int count, final long total, final int progress) {
		if (cancelAfterLogout) {
			progressNotifier.cancel();
		} else if (lastPercent != progress || activeCount != count) {
			activeCount = count;
			lastPercent = progress;
			
			progressNotifier.update(count, total, progress);
			if (!cancellingBatch && progress == 100) {
				StructureCacheUpdatedBroadcastReceiver.sendBatch();
			}
		}
	}
	
	// sums up the progress of the counted downloads and reports it
	private void recalculateProgress() {
		// Finished downloads add their full size to both received and total, so they count as
		// complete; e.g. two finished files of 10 MB in all plus one task at 15 of 30 MB give 25
		// of 40, 3 downloads and 62 percent.
		long receivedSize = DownloadStatistics.getSize(statistics);
		long totalSize = DownloadStatistics.getSize(statistics);
		int activeCount = DownloadStatistics.getCount(statistics);
		
		HashMap hashMap = downloads;
		
		synchronized (hashMap) {
			Iterator iterator = downloads.values().iterator();
			
			while (iterator.hasNext()) {
				DownloadTask downloadData = (DownloadTask) iterator.next();
				if (canDownload(downloadData)) {
					receivedSize += downloadData.downloadedSize;
					totalSize += downloadData.totalSize;
					++activeCount;
				}
			}
		}
		
		int progress;
		// With nothing counted the result is 100 percent; with counted tasks whose total is 0,
		// nothing is reported.
		if (totalSize > 0L) {
			progress = (int) (receivedSize * 100L / totalSize);
			reportProgress(activeCount, totalSize, progress);
		} else if (activeCount == 0) {
			progress = 100;
			reportProgress(activeCount, totalSize, progress);
		}
	}
	
	private void onDownloadFinished(final String key, final TaskResult result) {
		// remove task from queue
		synchronized (downloads) {
			final DownloadTask downloadData = (DownloadTask) downloads.remove(PathUtils.normalize(key));
			// Code 22 is treated as success: the finished count and size grow and the status
			// becomes 0, while any other code marks the item with state 2. Null results or tasks
			// that do not count only remove the entry.
			if (result != null && canDownload(downloadData)) {
				if (result.getCode() == 22) {
					DownloadStatistics.setCount(statistics, DownloadStatistics.getCount(statistics) + 1);
					long finishedSize = DownloadStatistics.getSize(statistics);
					// add file size to overall total
					long totalSize = finishedSize + downloadData.totalSize;
					DownloadStatistics.setSize(statistics, totalSize);
				}
				
				final int state = result.getCode() == 22 ? 0 : 2;
				updateDownloadStatus(state, 100, DownloadTask.getPath(downloadData));
				recalculateProgress();
			}
			
			// if this is last task in queue, stop the service
			if (downloads.size() == 0) {
				stopSelf();
			}
		}
	}
	
	// raise priority for download
	private void raisePriority(final String path) {
		HashMap map = downloads;
		
		synchronized (map) {
			// nothing to do if the download is not queued
			if (!downloads.containsKey(PathUtils.normalize(path))) {
				return;
			}
			
			DownloadTask task = (DownloadTask) downloads.get(PathUtils.normalize(path));
			executor.reprioritize(task);
			
			// When the raised task is not yet running, every other running task is passed to
			// cancelIfBusy; a cancelled task still in the map is requeued by its onCancelled.
			if (!task.isRunning()) {
				Iterator iterator = downloads.values().iterator();
				
				while (true) {
					DownloadTask item;
					do {
						do {
							if (!iterator.hasNext()) {
								return;
							}
							
							item = (DownloadTask) iterator.next();
						} while (item.equals(task));
					} while (!item.isRunning());
					
					executor.cancelIfBusy(item);
				}
			}
		}
	}
	
	private void updateDownloadStatus(final int state, final int progress, final String path) {
		// Nothing happens when the path has no pending entry in the cache.
		ItemMetadata record = SyncCache.getInstance().getPendingInfo(path);
		if (record != null) {
			String key = record.getKey();
			// State 1 means in progress; other states end the download, removing the pending entry
			// before the records are updated.
			if (state == 1) {
				// progress is only ever moved forward
				if (record.getProgress() < progress) {
					SyncCache.getInstance().updatePendingProgress(state, progress, path);
					updateDownloadRecords(state, progress, key);
					if (!cancellingBatch) {
						StructureCacheUpdatedBroadcastReceiver.sendUpdated(record.getParentKey(), record.getTitle(), true);
					}
				}
			} else {
				SyncCache.getInstance().removePending(path);
				updateDownloadRecords(state, progress, key);
				if (!this.cancellingAll && !this.cancellingBatch) {
					StructureCacheUpdatedBroadcastReceiver.sendUpdated(record.getParentKey(), record.getTitle(), false);
				}
			}
		}
		
	}
	
	private static void updateDownloadRecords(final int state, final int progress, final String path) {
		SyncCache.getInstance().updateProgress(state, progress, path);
		SyncItem item = SyncCache.getInstance().getItem(path);
		// offline items also get the progress under the root folder
		if (item != null && item.getFlags().isOffline()) {
			String rootPath = PathUtils.join((String) null, new String[]{PathUtils.getOfflineRoot(), item.getTitle()});
			SyncCache.getInstance().updateProgress(state, progress, rootPath);
		}
	}
	
	@Override
	protected final void onHandleIntent(final Intent intent) {
		final String action = intent.getAction();
		if (action != null) {
			if ("action_cancel_all_downloads".equals(action)) {
				// Read before the progress below is recalculated, so a logout cancel closes the
				// notification rather than showing 100 percent.
				cancelAfterLogout = intent.getBooleanExtra("cancel_after_logout", false);
				
				// cancelling all downloads
				cancellingAll = true;
				
				synchronized (downloads) {
					if (downloads.size() > 0) {
						Iterator iterator = downloads.values().iterator();
						
						while (iterator.hasNext()) {
							final DownloadTask downloadData = (DownloadTask) iterator.next();
							// Countable tasks get state 2 at 100 so their pending entries are
							// removed; the map is then emptied under the same lock, so later
							// callbacks from these tasks find no entry.
							if (downloadData != null) {
								downloadData.onCancelRequested();
								if (canDownload(downloadData)) {
									updateDownloadStatus(2, 100, DownloadTask.getPath(downloadData));
								}
							}
						}
						
						downloads.clear();
						StructureCacheUpdatedBroadcastReceiver.sendBatch();
					}
					
					// With statistics reset and the map empty, the recalculation reports 0
					// downloads at 100 percent.
					statistics.reset();
					recalculateProgress();
				}
				
				stopSelf();
			} else {
				cancelAfterLogout = false;
				boolean updateProgress;
				
				switch (action) {
					case "action_download": {
						// The extra must be an array of CachedFileDownloadTask items; a missing
						// array throws, and null elements are skipped.
						Object[] requests = (Object[]) intent.getSerializableExtra("extra_request");
						boolean prioritizedLoad = intent.getBooleanExtra("extra_top_priority", false);
						boolean forceLoad = intent.getBooleanExtra("extra_force_load", false);
						updateProgress = false;
						if (requests == null) {
							throw new IllegalArgumentException("Missed request info");
						}
						
						int count = requests.length;
						
						for (int index = 0; index < count; ++index) {
							Object requestItem = requests[index];
							if (requestItem != null) {
								CachedFileDownloadTask request = (CachedFileDownloadTask) requestItem;
								String path = request.getServerPath();
								DownloadTask downloadData = new DownloadTask(this, request, forceLoad);
								HashMap map = downloads;
								
								synchronized (map) {
									// an already queued download at most gets a higher priority
									if (downloads.containsKey(PathUtils.normalize(path))) {
										if (prioritizedLoad) {
											raisePriority(path);
										}
										
										// The remaining request items after an already queued
										// path are still handled.
										continue;
									}
									downloads.put(PathUtils.normalize(path), downloadData);
								}
								
								FileInfo fileRecord =
										SyncCache.getInstance().getRecord(path);
								OfflineState modeData =
										SyncCache.getInstance().getState(request.getCacheKey());
								// Without a stored record the task stays not allowed with size 0,
								// so it runs but does not count toward progress.
								if (fileRecord != null) {
									downloadData.allowed = modeData.isActive();
									downloadData.totalSize = fileRecord.getCachedSize();
								}
								
								if (canDownload(downloadData)) {
									updateProgress = true;
								}
								
								executor.execute(new PrioritizedFuture(downloadData));
								if (prioritizedLoad) {
									raisePriority(path);
								}
							}
						}
						
						if (updateProgress) {
							recalculateProgress();
						}
						break;
					}
					case "action_cancel_download": {
						String path = intent.getStringExtra("extra_path");
						HashMap map = downloads;
						
						synchronized (map) {
							DownloadTask data = (DownloadTask) downloads.get(PathUtils.normalize(path));
							if (data != null) {
								data.onCancelRequested();
								// A code 18 result removes the entry, marks a counted item with
								// state 2 and stops the service if nothing is left.
								onDownloadFinished(path, new TaskResult(18));
							}
							
							return;
						}
					}
					case "action_set_high_priority": {
						String path = intent.getStringExtra("extra_path");
						raisePriority(path);
						return;
					}
					case "action_cancel_download_batch": {
						String path = intent.getStringExtra("extra_path");
						HashMap map = downloads;
						
						synchronized (map) {
							if (downloads.size() > 0) {
								cancellingBatch = true;
								String prefix = PathUtils.normalize(path);
								Iterator iterator = downloads.entrySet().iterator();
								Map.Entry entry;
								while (iterator.hasNext()) {
									entry = (Map.Entry) iterator.next();
									// The match is the normalised key itself or any path below it,
									// so sibling paths that only share the text are kept.
									if (PathUtils.isInside((String) entry.getKey(), prefix)) {
										// Removing through the iterator keeps the loop valid while
										// entries are dropped; the task is then cancelled and its
										// item marked with state 2.
										iterator.remove();
										((DownloadTask) entry.getValue()).onCancelRequested();
										updateDownloadStatus(2, 100, DownloadTask.getPath((DownloadTask) entry.getValue()));
									}
								}
								
								// Recalculated while cancellingBatch is still true, so a 100
								// percent result sends no batch broadcast until the single one
								// below.
								recalculateProgress();
								cancellingBatch = false;
								StructureCacheUpdatedBroadcastReceiver.sendBatch();
							}
							
							// Runs even when the map was already empty, so a batch cancel on an
							// idle service stops it.
							if (downloads.size() == 0) {
								stopSelf();
							}
							return;
						}
					}
					
					default:
						return;
				}
			}
		}
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		progressNotifier = new ProgressNotifier(this);
		// Receivers are registered after the base class has started the worker thread, and removed
		// again on destroy.
		downloadReceiver.register(this);
		fileRecordReceiver.register(this);
		structureReceiver.register(this);
		cancelAfterLogout = false;
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		progressNotifier.cancel();
		downloadReceiver.unregister(this);
		fileRecordReceiver.unregister(this);
		structureReceiver.unregister(this);
	}
}
