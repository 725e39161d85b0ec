/*
 * Listens for download broadcasts on behalf of a ServiceDownloaderPipe and turns each one into a
 * callback on that pipe. The callback either restarts the download, passes on a cached path, or
 * reports an error.
 */
package net.evvotec.sync.documentprovider;

import results.CachedFileResult;
import results.TaskResult;

import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

public class ServiceDownloaderPipe$DownloadBroadcastReceiverImpl
extends DownloadBroadcastReceiver {
    final ServiceDownloaderPipe pipe;

    public ServiceDownloaderPipe$DownloadBroadcastReceiverImpl(ServiceDownloaderPipe downloadPipe) {
        this.pipe = downloadPipe;
    }

    @Override
    protected final boolean matchesPath(String string) {
        // A null pipe path matches nothing; otherwise the two paths are compared without regard to
        // case.
        if (ServiceDownloaderPipe.getPath(this.pipe) != null && ServiceDownloaderPipe.getPath(this.pipe).equalsIgnoreCase(string)) {
            return true;
        }
        return false;
    }

    @Override
    protected final void onDownloadFinished(TaskResult taskResult, boolean bl) {
        // Only code 22 is read as a CachedFileResult. Any other code becomes an Exception that
        // carries the code, with no path.
        if (taskResult.getCode() == 22) {
            CachedFileResult cachedFileResult = (CachedFileResult)taskResult;
            if (cachedFileResult.hasUpgrade()) {
                // When the cached file has an upgrade, the pipe downloads again instead of
                // finishing, so no completion callback is made yet.
                ServiceDownloaderPipe.restartDownload(this.pipe);
            } else {
                this.pipe.onDownloadFinished(null, cachedFileResult.getPath());
            }
            return;
        }
        this.pipe.onDownloadFinished(new Exception("Failed to load: " + taskResult.getCode()), null);
    }
}
