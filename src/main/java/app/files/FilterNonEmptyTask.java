/*
 * Background task that keeps only URIs whose content is non-empty and hands them to the owning
 * ImportFilesManager. doInBackground turns each URI into a string and checks its size off the main
 * thread, collecting the survivors in validUris; onPostExecute then passes a copy of them as an
 * array to launchPathsTask, or does nothing when none remain.
 */
package app.files;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evvotec.sync.SyncAppManager;

final class FilterNonEmptyTask extends AsyncTask<Uri, Integer, Void> {
	/**
	 * If file size is less than 1 byte, the file is not valid.
	 *
	 * @return true if file is not empty, false otherwise.
	 */
	private boolean checkFileSize(String path) {
		boolean isValid = false;
		if (path.startsWith(ContentResolver.SCHEME_CONTENT)) {
			try {
				ParcelFileDescriptor f = SyncAppManager.getAppContext().getContentResolver().openFileDescriptor(Uri.parse(path), "r");
				long contentSize = 0;
				if (f != null) {
					contentSize = f.getStatSize();
					f.close();
				}
				if (contentSize > 0) {
					isValid = true;
				}
			} catch (IOException e) {
			}
		} else {
			File file = FileUtils.toFile(path);
			if (file != null && file.exists() && file.length() > 0) {
				isValid = true;
			}
		}
		return isValid;
	}

	final private List validUris;

	@Override
	final public Void doInBackground(Uri[] filesToUpload) {
		Intrinsics.checkNotNullParameter(filesToUpload, "filesToUpload");
		List validUris = this.validUris;
		List<String> paths = new ArrayList<>(filesToUpload.length);
		for (Uri uri : filesToUpload) {
			paths.add(uri.toString());
		}
		List<String> nonEmptyPaths = new ArrayList<>();
		for (String path : paths) {
			if (checkFileSize(path)) {
				nonEmptyPaths.add(path);
			}
		}
		validUris.addAll(nonEmptyPaths);
		return null;
	}

	@Override
	final public void onPostExecute(Void empty) {
		if (!this.validUris.isEmpty()) {
			String[] toArray = (String[]) this.validUris.toArray(new String[0]);
			String[] copyOf = Arrays.copyOf(toArray, toArray.length);
			ImportFilesManager.launchPathsTask(this.owner, copyOf);
		}
	}

	public FilterNonEmptyTask(ImportFilesManager importFilesManager) {
		super();
		this.owner = importFilesManager;
		this.validUris = new ArrayList();
	}

	final ImportFilesManager owner;
}
