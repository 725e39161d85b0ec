/*
 * Wraps one cached-file request as a prioritized queue job for FilesDownloadService, keyed by its
 * server path. execute runs the request and turns exceptions into result codes, onResult reports
 * the result to the service and broadcasts the finish, and onCancelled broadcasts a cancelled
 * finish and may queue the job again. The public size and allowed fields are written by the
 * service and its receivers and read when progress is summed.
 */
package net.evvotec.sync.services;

import paths.PathUtils;
import app.task.queue.PrioritizedFuture;
import app.task.queue.PrioritizedTask;
import app.sync.request.CachedFileDownloadTask;
import results.TaskResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.SSLException;

import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

import org.json.JSONException;

final class DownloadTask extends PrioritizedTask {
	/**
	 * Set from the item's offline state; only allowed tasks with a pending cache entry count
	 * toward progress.
	 */
	public boolean allowed;
	public long totalSize;
	public long downloadedSize;
	private TaskResult result;
	
	private final String path;
	private final String url;
	private final CachedFileDownloadTask request;
	
	final FilesDownloadService service;
	
	public DownloadTask(FilesDownloadService service, CachedFileDownloadTask request, boolean forceLoad) {
		super();
		this.service = service;
		this.request = request;
		this.path = request.getServerPath();
		this.url = request.getCacheKey();
		
		this.request.setResuming(forceLoad);
	}
	
	public static String getUrl(DownloadTask instance) {
		return instance.url;
	}
	
	public static String getPath(DownloadTask instance) {
		return instance.path;
	}
	
	@Override
	public final void onCancelRequested() {
		request.cancel();
	}
	
	@Override
	public final String getKey() {
		return path;
	}
	
	@Override
	public final void onResult(Object value) {
		TaskResult result = (TaskResult) value;
		// The service removes this path from its map first, so the broadcast goes out after the
		// entry is gone.
		FilesDownloadService.finishDownload(service, path, result);
		DownloadBroadcastReceiver.sendFinish(path, result, false);
	}
	
	@Override
	public final void onCancelled() {
		DownloadBroadcastReceiver.sendFinish(path, result, true);
		final HashMap downloads = FilesDownloadService.getDownloads(service);
		
		synchronized (downloads) {
			// a task that is still queued gets scheduled again
			if (FilesDownloadService.getDownloads(service).containsKey(PathUtils.normalize(path))) {
				// Reset before a new PrioritizedFuture runs this same task object again; entries
				// already removed by the service's cancel actions are not requeued.
				request.reset();
				ThreadPoolExecutor executor = FilesDownloadService.getExecutor(service);
				executor.execute(new PrioritizedFuture(this));
			}
			
		}
	}
	
	@Override
	public final TaskResult execute() {
		TaskResult result;
		try {
			result = request.execute();
			if (result.getCode() == 18) {
				request.cleanupResume();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = new TaskResult(9, e.getMessage());
		} catch (SSLException e) {
			e.printStackTrace();
			if (e.getMessage().contains("timed out")) {
				result = new TaskResult(6, e.getMessage());
			} else {
				result = new TaskResult(2, e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = new TaskResult(2, e.getMessage());
		}
		
		int defaultState = FilesDownloadService.DEFAULT_STATE;
		this.result = result;
		return result;
	}
}
