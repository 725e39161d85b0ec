package net.evvotec.sync.documentprovider;

import android.content.Context;
import android.os.CancellationSignal;

import java.io.IOException;

import net.evvotec.sync.restclient.RestClient;

/**
 * Downloads a document through FilesDownloadService and streams the downloaded file into the
 * pipe. The download broadcasts are matched on the server path.
 */
public final class ServiceDownloaderPipe extends DownloadPipe {
    private final Context context;
    private final String path;
    private final String filePath;
    private final ServiceDownloaderPipe$DownloadBroadcastReceiverImpl receiver;

    /**
     * path is the server path the download service reports on, filePath the item's path in the
     * structure.
     */
    public ServiceDownloaderPipe(Context context, String path, String filePath, CancellationSignal cancellationSignal) throws IOException {
        super(cancellationSignal);
        this.context = context;
        this.path = path;
        this.filePath = filePath;
        receiver = new ServiceDownloaderPipe$DownloadBroadcastReceiverImpl(this);
        // Registered before the download starts, so a file served from the cache is not missed.
        receiver.register(context);
        // runTransfer is called from this constructor and reads context, path and filePath, so
        // those fields must be assigned above.
        Exception exc = runTransfer();
        if (exc != null) {
            // The constructor still returns normally; the reader gets the error through the closed
            // pipe.
            onDownloadFinished(exc, null);
        }
    }

    static String getPath(ServiceDownloaderPipe pipe) {
        return pipe.path;
    }

    /**
     * The local copy is out of date: the download runs again with force load, which replaces it.
     */
    static void restartDownload(ServiceDownloaderPipe pipe) {
        pipe.startDownload(true);
    }

    private Exception startDownload(boolean forceLoad) {
        try {
            context.startService(RestClient.downloadIntent(path, filePath, true, forceLoad));
        } catch (RuntimeException e) {
            return e;
        }
        return null;
    }

    @Override
    protected final Exception runTransfer() {
        return startDownload(false);
    }

    @Override
    public final void onDownloadFinished(Exception exc, String path) {
        // Unregistered first, so no later broadcast for the same path reaches a finished pipe.
        receiver.unregister(context);
        super.onDownloadFinished(exc, path);
    }
}
