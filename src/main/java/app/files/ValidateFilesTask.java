/*
 * Background task that matches selected paths against the listener's pending upload items by file
 * name and reports back through ImportFilesManager. The constructor takes the pending items from
 * the owner's listener, or an empty list without one; doInBackground resolves each path's name and
 * fills the matched and missing lists; onPostExecute stores paths, missing paths and matched items
 * on the owner and shows a dialog, or, when nothing matched, passes the whole selection to
 * setPendingList. The owner's task reference is cleared either way.
 */
package app.files;

import android.net.Uri;
import android.os.AsyncTask;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.sync.model.SyncItem;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.MainActivity;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

final class ValidateFilesTask extends AsyncTask<String, Integer, Integer> {

	final private ArrayList selectedFiles;
	final private ArrayList missingFiles;
	final private ArrayList matchedItems;

	@Override
	final public Integer doInBackground(String[] filesToUpload) {
		Intrinsics.checkNotNullParameter(filesToUpload, "filesToUpload");
		this.selectedFiles.addAll(ArraysKt.asList(filesToUpload));
		int filesCount = 0;
		for (String path : filesToUpload) {
			String fileName = null;
			try {
				// determine file name
				if (path.startsWith("content://")) {
					final Uri uri = Uri.parse(path);
					fileName = FileUtils.resolveDisplayName(SyncAppManager.getAppContext(), uri);
				} else {
					File file = FileUtils.toFile(path);
					if (file != null) {
						fileName = file.getName();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A path whose name cannot be resolved is neither counted nor listed as missing,
			// though it stays in selectedFiles.
			if (fileName != null) {
				boolean uploadItem = false;
				// Only the first file item with an equal title is taken, so each path counts at
				// most once; e.g. three paths of which two match give 2.
				for (Object O : this.pendingUploads) {
					SyncItem item = (SyncItem) O;
					if (item.isFile() && Intrinsics.areEqual(item.getTitle(), fileName)) {
						filesCount++;
						uploadItem = true;
						this.matchedItems.add(item);
						break;
					}
				}

				if (!uploadItem) {// file is not in pending items
					this.missingFiles.add(path);
				}
			}
		}
		return filesCount;
	}

	@Override
	final public void onPostExecute(Integer integer) {
		int filesCount = integer.intValue();
		// Results are dropped when the listener is gone or the task was cancelled, but
		// clearPathsTask still runs.
		if (ImportFilesManager.getListener(this.owner) != null && !isCancelled()) {
			if (filesCount > 0) {
				ImportFilesManager.setPaths(this.owner, this.selectedFiles);
				ImportFilesManager.setOtherPaths(this.owner, this.missingFiles);
				ImportFilesManager.setItems(this.owner, this.matchedItems);
				((MainActivity) ImportFilesManager.getListener(this.owner)).showDialogById(filesCount, this.selectedFiles.size());
			} else {
				((MainActivity) ImportFilesManager.getListener(this.owner)).setPendingList(this.selectedFiles);
			}
		}
		ImportFilesManager.clearPathsTask(this.owner);
	}

	public ValidateFilesTask(ImportFilesManager importFilesManager) {
		super();
		this.owner = importFilesManager;
		ImportListener listener = ImportFilesManager.getListener(importFilesManager);
		List pendingItems = listener != null ? ((MainActivity) listener).getPendingItems() : null;
		this.pendingUploads = pendingItems == null ? CollectionsKt.emptyList() : pendingItems;
		this.selectedFiles = new ArrayList();
		this.missingFiles = new ArrayList();
		this.matchedItems = new ArrayList();
	}

	final ImportFilesManager owner;

	private final List pendingUploads;
}
