/*
 * Glide data fetcher that streams a preview image of a synced file. loadData runs a
 * PreviewFetchTask synchronously, opens the cached file the task reports and passes the stream to
 * Glide. cancel and cleanup act on the signal and the stream kept in fields. hasImageExtension is
 * the shared filter the model loaders use to decide whether an item gets a preview at all.
 */
package app.image.glide;

import androidx.core.os.CancellationSignal;

import app.files.FileUtils;

import app.sync.request.PreviewFetchTask;

import com.bumptech.glide.Priority;

import results.CachedFileResult;
import results.TaskResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

public final class FileDataFetcher implements DataFetcher {
	/**
	 * Lower-case extensions without the dot; lookups lower-case the candidate first.
	 */
	private static final HashSet imageExtensions = new HashSet();
	private final String baseUrl;
	/**
	 * Handed to the PreviewFetchTask, so cancel can reach a fetch already in progress.
	 */
	private CancellationSignal cancellationSignal = new CancellationSignal();
	private final String filePath;
	private InputStream inputStream = null;

	static {
		imageExtensions.add("png");
		imageExtensions.add("jpg");
		imageExtensions.add("jpeg");
		imageExtensions.add("gif");
		imageExtensions.add("tiff");
		imageExtensions.add("tif");
		imageExtensions.add("bmp");
	}

	FileDataFetcher(String baseUrl, String filePath) {
		this.baseUrl = baseUrl;
		this.filePath = filePath;
	}

	static boolean hasImageExtension(String fileName) {
		// 46 is the '.' character, and adding 1 gives the start of the extension. "photo" yields 0
		// and "photo." yields 6, equal to its length, so both are rejected. "IMG.JPG" yields 4 and
		// matches "jpg" after lower-casing.
		int lastIndexOf = fileName.lastIndexOf(46) + 1;
		if (lastIndexOf <= 0 || lastIndexOf >= fileName.length()) {
			return false;
		}
		return imageExtensions.contains(fileName.substring(fileName.lastIndexOf(46) + 1).toLowerCase());
	}

	@Override
	public Class getDataClass() {
		return InputStream.class;
	}

	@Override
	public void cleanup() {
		// A failure to close is only printed, and the stream field stays set.
		InputStream stream = this.inputStream;
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void cancel() {
		this.cancellationSignal.cancel();
	}

	@Override
	public void loadData(Priority priority, DataFetcher.DataCallback callback) {
		try {
			TaskResult execute = new PreviewFetchTask(this.baseUrl, this.filePath, this.cancellationSignal).execute();
			// Only code 22 is treated as a cached file, and only then is the result cast to
			// CachedFileResult; any other code fails the load with the task's message.
			if (execute.getCode() == 22) {
				InputStream stream = FileUtils.openInputStream2(((CachedFileResult) execute).getPath());
				this.inputStream = stream;
				callback.onDataReady(stream);
				return;
			}
			callback.onLoadFailed(new FileNotFoundException(execute.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			callback.onLoadFailed(e);
		}
	}

	@Override
	public DataSource getDataSource() {
		return DataSource.REMOTE;
	}
}
