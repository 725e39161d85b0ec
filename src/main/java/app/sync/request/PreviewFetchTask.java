/*
 * Fetches a small square preview of a server file into a local temp file, decrypting it as it
 * arrives. execute first runs fetchInfo, which runs a FileHeadRequest and returns the cached local
 * path when the cached copy has the server's size and hash, or a DownloadInfo otherwise. On code
 * 23 fetchPreview requests the preview by the file's hash and sets up a FileEntry and local file;
 * parseResponse reads the length and key id headers, streams the body through a DecryptionStream
 * and returns the local path. No progress or resume state is saved, and handleError deletes the
 * local file on each failure it handles.
 */
package app.sync.request;

import android.os.Environment;
import android.text.TextUtils;

import androidx.core.os.CancellationSignal;
import androidx.core.util.SyncPrefs;

import app.errors.ErrorCodeException;
import app.files.FileUtils;
import app.sync.model.FileItem;
import app.crypto.DecryptionStream;
import results.CachedFileResult;
import results.DownloadInfo;
import results.FileInfoResult;
import results.TaskResult;
import paths.PathUtils;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONException;
import okhttp3.Request;
import okhttp3.Response;
import storage.model.FileEntry;
import storage.model.FileInfo;
import sync.cache.SyncCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PreviewFetchTask extends ApiRequest {
    private final String serverPath;
    private final String cacheKey;
    /**
     * Optional; when set, isCancelled also reports its cancellation, which the streaming loop
     * checks after each chunk.
     */
    private final CancellationSignal cancelSignal;
    private DownloadInfo downloadInfo;
    private File localFile;
    private FileEntry download;

    public PreviewFetchTask(String serverPath, String cacheKey, CancellationSignal cancelSignal) {
        this.serverPath = serverPath;
        this.cacheKey = cacheKey;
        this.cancelSignal = cancelSignal;
    }

    /**
     * Returns a CachedFileResult when the cached copy matches, a DownloadInfo when the server sent
     * file info but the cache does not match, and otherwise falls back to a listener's local path.
     * Any exception becomes code 2 with its message.
     */
    private TaskResult fetchInfo(String path) {
        String key = this.cacheKey;

        try {
            String token = SyncPrefs.getAccessToken();
            FileHeadRequest request = new FileHeadRequest(token, path);
            TaskResult result = request.execute();

            if (result instanceof FileInfoResult) {
                FileInfoResult info = (FileInfoResult) result;
                String hash = info.getHash();
                long size = info.getSize();

                SyncCache cache = SyncCache.getInstance();
                FileInfo record = cache.getRecord(path);
                if (record != null) {
                    String localPath = record.getLocalPath();
                    // Both size and hash must match; a file of the right size with a different
                    // hash is fetched again.
                    if (FileUtils.isFileComplete(localPath, size)
                            && TextUtils.equals(hash, record.getLocalHash())) {
                        String resultPath = record.getLocalPath();
                        return new CachedFileResult(resultPath, false);
                    }
                }

                return new DownloadInfo(hash, info.getMode(), size);
            }
            // This lookup splits cacheKey, not the path argument, into parent and name; without a
            // listener or its local path the original result is returned.
            FileItem listener = SyncAppManager.getInstance().findListener(
                    PathUtils.getParentPath(key), PathUtils.getName(key));
            if (listener == null || listener.getLocalPath() == null) {
                return result;
            }
            String path2 = listener.getLocalPath();
            return new CachedFileResult(path2, false);
        } catch (Exception e) {
            return new TaskResult(2, e.getMessage());
        }
    }

    /**
     * Maps exceptions like the full download but keeps no resume state: the local file is deleted
     * in every handled case, cancellation included. IOExceptions other than a full disk are
     * rethrown before the delete, leaving the file in place.
     */
    private TaskResult handleError(Exception e) throws IOException {
        e.printStackTrace();
        TaskResult result;
        if (isCancelled()) {
            result = new TaskResult(18, "");
        } else if (e instanceof ErrorCodeException) {
            int code = ((ErrorCodeException) e).getErrorCode();
            result = new TaskResult(code);
        } else if (e instanceof FileNotFoundException) {
            result = new TaskResult(15);
        } else if (e instanceof IOException) {
            if (e.getMessage() == null || !e.getMessage().contains("No space left")) {
                throw (IOException) e;
            }
            result = new TaskResult(20);
        } else {
            result = null;
        }

        if (this.localFile != null) {
            this.localFile.delete();
        }

        return result;
    }

    /**
     * Uses only the hash from the info, so the request goes to /previews/ plus the hash plus
     * /square-32 on the organization URL with no Range header; the FileInfo built here is not
     * written to the database or cache.
     */
    private TaskResult fetchPreview(TaskResult result) throws ErrorCodeException {
        this.downloadInfo = (DownloadInfo) result;
        String hash = this.downloadInfo.getHash();
        long size = this.downloadInfo.getSize();
        String path = "/previews/" + hash + "/square-32";
        Request.Builder request = newHttpRequest(RestClient.buildOrganizationUrl(path));
        String token = SyncPrefs.getAccessToken();
        RestClient.addAuthHeader(request, token);

        request.header("X-Client-ID", SyncCache.getInstance().getSyncUrl());
        request.header("X-Request-ID", RestClient.generateRequestId());
        request.header("User-Agent", RestClient.getUserAgent());

        String serverPath = this.serverPath;
        String name = PathUtils.getName(serverPath);
        int noFlags = SyncAppManager.NO_FLAGS;
        File file = FileUtils.createTempFile(name);

        FileInfo info = new FileInfo(
                size,
                SyncCache.getInstance().getAccountName(),
                file.getAbsolutePath(),
                serverPath,
                hash
        );
        this.download = new FileEntry(info);
        String localPath = this.download.getPath();
        this.localFile = new File(localPath);
        return send(request.build());
    }

    @Override
    public final TaskResult execute() {
        String state = Environment.getExternalStorageState();
        TaskResult result;
        if ("mounted".equals(state)) {
            result = fetchInfo(serverPath);

            try {
                if (result.getCode() == 23) {
                    result = fetchPreview(result);
                }
            } catch (ErrorCodeException e) {
                e.printStackTrace();
                result = new TaskResult(e.getErrorCode(), e.getMessage());
            }
        } else {
            result = new TaskResult(21);
        }

        return result;
    }

    @Override
    public final int getResultCode() {
        return 60;
    }

    @Override
    public final boolean isCancelled() {
        if (!cancelled) {
            CancellationSignal cancelSignal = this.cancelSignal;
            if (cancelSignal != null && cancelSignal.isCanceled()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected final TaskResult parseResponse(Response response) throws IOException {
        String header = "Content-Length";
        // Content-Length defaults to 0 and X-Key-ID to 1 when absent; a non-numeric value throws
        // NumberFormatException out of this method.
        String rawLength = response.header(header, "0");
        long length = Long.parseLong(rawLength);
        this.download.offset = length;
        header = "X-Key-ID";
        rawLength = response.header(header, "1");
        int keyId = Integer.parseInt(rawLength);

        // These checks run before the try, so their IOExceptions go to the caller without
        // handleError and the local file is not deleted.
        if (response.body() == null) {
            throw new IOException("empty stream");
        }

        File file = this.localFile;
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.mkdirs() && !parent.isDirectory() || !file.createNewFile()) {
                throw new IOException("failed to create local file");
            }
        }

        FileEntry dl = this.download;
        long available = FileUtils.getAvailableStorageBytes();
        // The rest of the file has to fit into the free storage.
        if (dl == null || dl.offset - dl.size >= available) {
            // Example: Content-Length 50,000, nothing written yet and 50,000 bytes free gives
            // 50,000 >= 50,000, so it throws; with the default length 0 it throws only when no
            // space is free.
            throw new IOException("No space left");
        }

        InputStream inputStream = null;
        BufferedOutputStream writer = null;
        TaskResult result = null;

        try {
            String key = UploadingStateHolder.fetchKey(keyId, new StatusConsumer());
            if (key == null) {
                ErrorCodeException ex = new ErrorCodeException(24, "");
                throw ex;
            }

            inputStream = new BufferedInputStream(response.body().source().inputStream());

            FileOutputStream fos = new FileOutputStream(this.localFile, true);
            writer = new BufferedOutputStream(fos);

            DecryptionStream decryptor = new DecryptionStream();

            // Reads the 16-byte salt when the info is not resumable; a short read leaves the salt
            // as it was and, if that is null, the check below ends with code 25.
            if (!downloadInfo.isResumable()) {
                // A fresh download starts with the 16-byte salt.
                this.download.content = null;
                byte[] saltBytes = new byte[16];
                if (inputStream.read(saltBytes, 0, 16) == 16) {
                    this.download.title = DecryptionStream.readSalt(saltBytes);
                    this.download.timestamp += 16L;
                }
            }

            FileEntry dl2 = this.download;
            String salt = dl2.title;
            if (salt == null) {
                ErrorCodeException ex = new ErrorCodeException(25, "");
                throw ex;
            }
            long timestamp = dl2.timestamp;
            decryptor.initialize(1, key, salt, dl2.content, timestamp);

            // Chunks of up to 102,400 bytes; decrypt may return null while buffering, and the loop
            // stops early on cancellation without saving any state.
            byte[] buffer = new byte[102400];

            int read = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                byte[] decrypted = decryptor.decrypt(read, buffer);
                if (decrypted != null) {
                    writer.write(decrypted);
                    long ds = this.download.size;
                    long added = decrypted.length;
                    this.download.size = ds + added;
                }

                if (isCancelled()) {
                    break;
                }
            }

            writer.flush();

            // Cancellation goes through handleError with code 18, which deletes the partial file;
            // otherwise the final bytes are written and the local path returned without any
            // database update.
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
                String cachePath = this.download.getPath();
                result = new CachedFileResult(cachePath, false);
            }
        } catch (IOException e) {
            result = handleError(e);
        } catch (ErrorCodeException e) {
            result = handleError(e);
        } finally {
            try {
                // Releases resources and closes both streams on every path; close errors are
                // ignored so they cannot replace the result.
                super.releaseResources();

                if (writer != null) {
                    writer.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        }

        return result;
    }
}
