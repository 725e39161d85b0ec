/*
 * Walks a stack of queued sync items, listing each item's folder with FolderContentsTask until one
 * listing succeeds, and turns the first success into a NavigationEvent. Items are popped as they
 * are tried, so the stack passed in is consumed. Once the stack is empty, the root of the folder
 * name is used instead; for "FEED" the result is code 0 at once, with no request.
 */
package app.sync.request;

import android.text.TextUtils;

import app.sync.model.SyncItem;

import results.NavigationEvent;
import results.TaskResult;

import java.util.Stack;

import paths.PathUtils;

import net.evvotec.sync.services.RequestExecutorService;

public final class UploadQueueRequest extends ApiRequest {
	private final String folderName;
	private final Stack pendingFiles;
	private final String syncKey;

	public UploadQueueRequest(String syncKey, Stack pendingFiles, String folderName) {
		this.syncKey = syncKey;
		this.pendingFiles = pendingFiles;
		// A null or empty folder name falls back to "filesync".
		this.folderName = TextUtils.isEmpty(folderName) ? "filesync" : folderName;
	}

	@Override
	public TaskResult execute() {
		Stack pending = this.pendingFiles;
		String folder = this.folderName;
		// Each failed pass pops one item, so the loop ends at the latest when the stack is empty
		// and the root fallback runs.
		while (true) {
			SyncItem syncItem = !pending.empty() ? (SyncItem) pending.pop() : null;
			String key = this.syncKey;
			String targetPath;
			TaskResult result;
			if (syncItem == null) {
				if ("FEED".equals(folder)) {
					targetPath = PathUtils.getRootPath(folder);
					result = new TaskResult(0);
				} else {
					targetPath = PathUtils.getRootPath(folder);
					result = RequestExecutorService.executeRequest(new FolderContentsTask(key, targetPath, targetPath));
				}
			} else {
				targetPath = syncItem.getKey();
				String path = syncItem.getPath();
				result = RequestExecutorService.executeRequest(new FolderContentsTask(key, targetPath, path));
				// a failing queued item is skipped in favour of the next one
				if (result.getCode() != 0) {
					continue;
				}
			}
			// The NavigationEvent carries the target path and the popped item, which is null for
			// the root. A failing root listing is returned unchanged.
			return result.getCode() == 0 ? new NavigationEvent(targetPath, syncItem) : result;
		}
	}

	@Override
	public int getResultCode() {
		return 18;
	}
}
