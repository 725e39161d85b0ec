/*
 * Downloads an encrypted file from the share server into a local cache file, decrypting it as it
 * arrives and keeping enough state to resume an interrupted transfer. execute first runs a
 * FileFetchTask, and on code 23 its result, cast to DownloadInfo, drives startDownload, which
 * builds the request, picks or creates the FileEntry and local file, and sends it. parseResponse
 * then fetches the key, reads or reuses the salt, and streams the body through a DecryptionStream
 * in append mode, saving salt, last block and byte counts to the cache after each chunk. On
 * success completeDownload stores the record; on failure handleError saves a resume row,
 * broadcasts progress and maps the exception to a result code.
 */
package app.sync.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.CancellationSignal;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

import androidx.core.util.SyncPrefs;
import app.errors.ErrorCodeException;
import app.files.FileUtils;
import app.sync.db.DownloadingFilesColumns;
import app.sync.db.SyncDatabaseHelper;
import app.crypto.DecryptionStream;
import app.crypto.ProgressUpdate;
import results.CachedFileResult;
import results.DownloadInfo;
import results.TaskResult;
import paths.PathUtils;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import okhttp3.Request;
import okhttp3.Response;
import storage.model.FileEntry;
import storage.model.FileInfo;
import sync.cache.SyncCache;

public final class CachedFileDownloadTask extends ApiRequest {
    private final String serverPath;
    private final String cacheKey;
    private boolean resuming;
    /**
     * Set by startDownload from the fetch result; parseResponse reads total size, key id and
     * resumability from it, so it must be set before the response is parsed.
     */
    private DownloadInfo resumeInfo;
    private File localFile;
    /**
     * Entry whose public fields carry the transfer state: title is the salt, content the last
     * decrypted block, timestamp the encrypted bytes received, offset the total length and size
     * the decrypted bytes written, matching the columns handleError writes.
     */
    private FileEntry download;
    /**
     * Set once cleanupResume has run so it cannot restore a record twice; reset leaves it set.
     */
    private boolean finished;
    /**
     * Read by isCancelled as a CancellationSignal; while it is null only the inherited cancelled
     * flag counts.
     */
    private Object cancelSignal;

    public CachedFileDownloadTask(String serverPath, String cacheKey) {
        this.serverPath = serverPath;
        this.cacheKey = cacheKey;
        this.cancelSignal = null;
    }

    /**
     * Writes the entry's FileInfo to the database under cacheKey only when updateInfo is true, and
     * always refreshes the cached entry keyed by revision; per-chunk updates pass false to avoid a
     * database write each time. Does nothing before startDownload has set download.
     */
    private void persistDownload(boolean updateInfo) {
        if (download != null) {
            if (updateInfo) {
                FileInfo info = download.getFileInfo();
                SyncDatabaseHelper.upsertFileRecord(cacheKey, info);
            }
            SyncCache.getInstance().putAttachment(download.getRevision(), download);
        }
    }

    /**
     * If the parent directory cannot be made, no file is created and the later FileOutputStream
     * fails with FileNotFoundException, which handleError maps to code 15.
     */
    private static void ensureFile(File file) throws IOException {
        if (!file.exists()) {
            if (file.getParentFile().mkdirs() || file.getParentFile().isDirectory()) {
                file.createNewFile();
            }
        }
    }

    /**
     * Reads download without a null check, so it needs startDownload to have set it. IOExceptions
     * other than a full disk are rethrown, and exceptions of any other unlisted type give a null
     * result.
     */
    private TaskResult handleError(Exception e) throws IOException {
        e.printStackTrace();
        TaskResult result;
        boolean skipCleanup = false;
        FileEntry dl = download;
        String[] columns = SyncDatabaseHelper.CONTACT_COLUMNS;
        String serverPath = PathUtils.normalize(dl.getRevision());
        String[] whereArgs = new String[]{serverPath};
        ContentResolver resolver = SyncAppManager.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("download_salt", dl.title);
        values.put("last_downloaded_block", dl.content);
        values.put("total_data_length", dl.offset);
        values.put("downloaded_data_length", dl.size);
        values.put("downloaded_encrypted_data_length", dl.timestamp);
        // Updates the row for this normalized server path and inserts only when no row matched, so
        // a second failure for the same path overwrites rather than adds a row.
        int affected = resolver.update(
                DownloadingFilesColumns.CONTENT_URI,
                values,
                "downloading_server_filename=?",
                whereArgs);
        if (affected == 0) {
            values.put("downloading_server_filename", serverPath);
            resolver.insert(DownloadingFilesColumns.CONTENT_URI, values);
        }
        if (serverPath != null) {
            // Percent is decrypted bytes over total length: 300 of 1200 bytes gives (int)(0.25 *
            // 100) = 25.
            float progress = (float) dl.size;
            long total = dl.offset;
            DownloadBroadcastReceiver.sendProgress(
                    serverPath,
                    (int) (progress / total * 100.0F),
                    total);
        }
        // Cancellation wins over the exception's own type; it, code 18 from an ErrorCodeException,
        // and a full disk all skip the cleanup below.
        if (isCancelled()) {
            result = new TaskResult(18, "");
            skipCleanup = true;
        } else if (e instanceof ErrorCodeException) {
            int code = ((ErrorCodeException) e).getErrorCode();
            result = new TaskResult(code);
            if (result.getCode() == 18) {
                skipCleanup = true;
            }
            // A coded error also undoes a pending resume, moving the previous local path and hash
            // back.
            cleanupResume();
        } else if (e instanceof FileNotFoundException) {
            result = new TaskResult(15);
        } else if (e instanceof IOException) {
            if (e.getMessage() == null || !e.getMessage().contains("No space left")) {
                throw (IOException) e;
            }
            result = new TaskResult(20);
            skipCleanup = true;
        } else {
            result = null;
        }

        // Cleanup sets the syncing flag and removes the cached upload for this revision; it runs
        // in every case not marked above, such as FileNotFoundException.
        if (!skipCleanup) {
            SyncAppManager.getInstance().setSyncing(true);
            FileEntry d = download;
            if (d != null) {
                FileUtils.removeCachedUpload(d.getRevision());
            }
        }

        return result;
    }

    /**
     * Catching Throwable and passing it through sneakyThrow lets IOExceptions from file creation
     * or send leave unchanged although only ErrorCodeException is declared, so execute's catch
     * handles only coded errors and the rest leave execute as thrown.
     */
    private TaskResult startDownload(TaskResult result) throws ErrorCodeException {
        try {
            long length;
            java.io.File file;
            DownloadInfo info;

            // Kept in resumeInfo because parseResponse later reads size, key id and resumability
            // from it.
            info = this.resumeInfo = (DownloadInfo) result;
            String hash = info.getHash();
            length = info.getSize();
            String urlPath = "/file" + this.serverPath;
            Request.Builder request = newHttpRequest(RestClient.buildShareUrl(urlPath));
            String authToken = SyncPrefs.getAccessToken();
            RestClient.addAuthHeader(request, authToken);

            request.header("X-Client-ID", SyncCache.getInstance().getSyncUrl());
            request.header("X-Request-ID", RestClient.generateRequestId());
            request.header("User-Agent", RestClient.getUserAgent());
            request.header("X-Encryption-Supported", "true");

            // A resumable transfer reuses the saved entry and asks only for the bytes after those
            // already received: with timestamp 4096 the header is bytes=4096-. Since the salt was
            // counted into timestamp, it is not sent again.
            if (info.isResumable()) {
                FileEntry entry = info.getEntry();
                this.download = entry;
                long resumeOffset = entry.timestamp;
                request.header("Range", "bytes=" + resumeOffset + "-");
            } else {
                // A fresh transfer writes into a new temp file and builds its record: a new one
                // when none is cached, one keeping the previous local path and hash when resuming,
                // otherwise the cached record updated in place.
                String tempName = PathUtils.getName(this.serverPath);
                int flags = SyncAppManager.NO_FLAGS;
                file = FileUtils.createTempFile(tempName);
                FileInfo record = SyncCache.getInstance().getRecord(this.serverPath);
                if (record == null) {
                    record = new FileInfo(
                            length,
                            SyncCache.getInstance().getAccountName(),
                            file.getAbsolutePath(),
                            this.serverPath,
                            hash);
                } else if (resuming) {
                    record = new FileInfo(
                            SyncCache.getInstance().getAccountName(),
                            record.getPreviousLocalPath(),
                            record.getPreviousLocalHash(),
                            file.getAbsolutePath(),
                            record.getServerHash(),
                            hash,
                            length);
                } else {
                    record.setLocalPath(file.getAbsolutePath());
                    record.setLocalHash(hash);
                }
                this.download = new FileEntry(record);
            }
            String localPath = this.download.getPath();
            this.localFile = new File(localPath);
            // mkdirs returns false when the parent already exists, so in that case the file is not
            // created here; parseResponse calls ensureFile before writing.
            if (!this.localFile.exists() && this.localFile.getParentFile().mkdirs()) {
                this.localFile.createNewFile();
            }
            return send(request.build());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Persists the final record, drops the resume state for the revision and deletes the entry
     * files named by the record before returning the local path.
     */
    private CachedFileResult completeDownload() {
        FileInfo info = this.download.getFileInfo();
        SyncDatabaseHelper.upsertFileRecord(this.cacheKey, info);
        SyncDatabaseHelper.deleteDownloadState(this.download.getRevision());
        FileUtils.deleteEntryFiles(this.download.getFileInfo());
        return new CachedFileResult(this.download.getPath(), false);
    }

    /**
     * Copies the decryptor's salt, last block and encrypted byte count into the entry and
     * refreshes only the cache, so handleError saves the state of the last processed chunk.
     */
    private void updateProgress(ProgressUpdate update) {
        FileEntry dl = this.download;
        dl.title = update.getSalt();
        dl.content = update.getLastBlock();
        dl.timestamp = update.getEncryptedLength();
        persistDownload(false);
    }

    @Override
    public final void cancel() {
        super.cancel();
    }

    @Override
    public final TaskResult execute() throws IOException, JSONException {
        TaskResult result;
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            String path = this.serverPath;
            boolean resume = this.resuming;
            result = RequestExecutorService.executeRequest(new FileFetchTask(path, resume));
            int code = result.getCode();
            if (code == 18) {
                cleanupResume();
            } else if (code == 23) {
                try {
                    result = startDownload(result);
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                    result = new TaskResult(e.getErrorCode(), e.getMessage());
                }
            }
        } else {
            result = new TaskResult(21);
        }
        return result;
    }

    @Override
    public final int getResultCode() {
        return 20;
    }

    @Override
    public final boolean isCancelled() {
        if (!cancelled) {
            Object sig = this.cancelSignal;
            CancellationSignal cancellation = (CancellationSignal) sig;
            if (cancellation != null && cancellation.isCanceled()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected final TaskResult parseResponse(Response response) throws IOException {
        long size = resumeInfo.getSize();
        this.download.offset = size;
        int keyId = resumeInfo.getKeyId();
        persistDownload(true);

        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        TaskResult result = null;

        try {
            // A missing key ends the transfer with code 24 through handleError.
            String keyHex = UploadingStateHolder.fetchKey(keyId, new StatusConsumer());
            if (keyHex == null) {
                ErrorCodeException ex = new ErrorCodeException(24, "");
                throw ex;
            }

            File local = this.localFile;
            ensureFile(local);

            FileEntry dl = this.download;
            long available = FileUtils.getAvailableStorageBytes();
            // The rest of the file has to fit into the free storage.
            if (dl == null || dl.offset - dl.size >= available) {
                // Example: total 1,000,000, decrypted 400,000 and 600,000 bytes free gives 600,000
                // >= 600,000, so it throws; handleError turns this message into code 20.
                throw new IOException("No space left");
            }

            reader = new BufferedInputStream(response.body().source().inputStream());

            // Opened in append mode so a resumed range continues after the bytes already in the
            // file.
            FileOutputStream fos = new FileOutputStream(local, true);
            writer = new BufferedOutputStream(fos);

            DecryptionStream decryptor = new DecryptionStream();

            if (!resumeInfo.isResumable()) {
                // A fresh download starts with the 16-byte salt.
                this.download.content = null;
                byte[] buffer = new byte[16];

                // On a short read the salt is left as it was and, if that is null, the check below
                // ends with code 25; otherwise the encrypted offset advances by 16, for example 0
                // to 16.
                int read = reader.read(buffer, 0, 16);
                if (read == 16) {
                    String salt = DecryptionStream.readSalt(buffer);
                    this.download.title = salt;
                    long ts = this.download.timestamp;
                    this.download.timestamp = ts + 16;
                }
            }

            FileEntry dl2 = this.download;
            String salt = dl2.title;
            if (salt == null) {
                ErrorCodeException ex = new ErrorCodeException(25, "");
                throw ex;
            }
            // The decryptor continues from the saved last block and encrypted offset; content is
            // null on a fresh start.
            decryptor.initialize(1, keyHex, salt, dl2.content, dl2.timestamp);

            // Saves the salt to the cache before streaming so it is kept even if the first chunk
            // fails.
            persistDownload(false);

            // Reads up to 102,400 bytes per pass; decrypt may return null while it buffers, and
            // size counts only decrypted bytes written.
            byte[] buffer = new byte[102400];
            long lastProgress = 0;

            int read = 0;
            while ((read = reader.read(buffer)) != -1) {
                byte[] decrypted = decryptor.decrypt(read, buffer);
                if (decrypted != null) {
                    writer.write(decrypted);
                    this.download.size = this.download.size + decrypted.length;
                }

                ProgressUpdate progress = decryptor.getProgressUpdate();
                // State is saved before the cancel check, so a cancelled transfer keeps the
                // position of the last chunk read.
                updateProgress(progress);

                if (isCancelled()) {
                    break;
                }

                long now = System.currentTimeMillis();
                // Broadcasts at most every 500 ms; lastProgress starts at 0, so the first chunk
                // always broadcasts.
                if (now - lastProgress > 500) {
                    float progImp = (float) this.download.size;
                    long offset = this.download.offset;
                    int progress2 = (int) (progImp / offset * 100.0F);
                    String rev = this.download.getRevision();
                    DownloadBroadcastReceiver.sendProgress(rev, progress2, this.download.offset);
                    lastProgress = now;
                }
            }

            writer.flush();

            // A cancel ends through handleError with code 18, which saves the resume row and skips
            // cleanup; only an uncancelled stream gets the decryptor's final bytes and is
            // completed.
            if (isCancelled()) {
                ErrorCodeException ex = new ErrorCodeException(18, "");
                result = handleError(ex);
            } else {
                byte[] tail = decryptor.finish();
                if (tail != null) {
                    writer.write(tail);
                    writer.flush();
                    long len = tail.length;
                    this.download.size = this.download.size + len;
                }
                result = completeDownload();
            }
        } catch (IOException e) {
            result = handleError(e);
        } catch (ErrorCodeException e) {
            result = handleError(e);
        } finally {
            try {
                // Resources are released and both streams closed on every path; close errors are
                // ignored so they cannot replace the result.
                super.releaseResources();
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }

        return result;
    }

    /**
     * Runs only once, and only for a resume. It moves the previous local path and hash back into
     * the local fields, then removes the partial cache and resume state.
     */
    public final void cleanupResume() {
        if (resuming && !finished) {
            String path = this.serverPath;
            FileInfo info = SyncDatabaseHelper.getFileRecord(path);

            // With no record or an empty previous path nothing is restored, yet finished is still
            // set below, so no later call retries.
            if (info != null && !TextUtils.isEmpty(info.getPreviousLocalPath())) {
                FileUtils.deleteCacheEntry(path);

                info.setLocalPath(info.getPreviousLocalPath());
                info.setLocalHash(info.getPreviousLocalHash());
                info.setPreviousLocalPath(null);
                info.setPreviousLocalHash(null);

                String cacheKey = this.cacheKey;
                SyncDatabaseHelper.upsertFileRecord(cacheKey, info);
                SyncDatabaseHelper.deleteDownloadState(path);
            }
            finished = true;
        }
    }

    /**
     * Clears the cancel flag and per-transfer state for another run; serverPath, cacheKey,
     * resuming and finished are kept.
     */
    public final void reset() {
        this.cancelled = false;
        this.resumeInfo = null;
        this.localFile = null;
        this.download = null;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final String getServerPath() {
        return serverPath;
    }

    /**
     * Read by execute, startDownload and cleanupResume, so it has effect only if set before
     * execute.
     */
    public final void setResuming(boolean resuming) {
        this.resuming = resuming;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original exception is thrown as is.
        throw (T) thrown;
    }
}
