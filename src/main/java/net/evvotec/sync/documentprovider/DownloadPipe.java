package net.evvotec.sync.documentprovider;

import android.os.AsyncTask;
import android.os.CancellationSignal;

import documentthumbnail.FileCopyRunnable;
import documentthumbnail.PipeTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A pipe whose write end is filled from a local file once a download has produced it. The
 * subclass starts the download; the copy runs on a pool thread and ends in finish.
 */
public abstract class DownloadPipe extends PipeTransfer {

    public DownloadPipe(CancellationSignal cancellationSignal) throws IOException {
        super(cancellationSignal, false);
    }

    /**
     * An exception closes both ends with its message; otherwise the file at path is copied into
     * the write end.
     */
    public void onDownloadFinished(Exception exc, String path) {
        // On an error, path may be null; it is not used.
        if (exc != null) {
            finish(exc);
            return;
        }
        // The copy from the file into the write end runs on a pool thread, so the caller's thread
        // is not held up by it.
        FileOutputStream outputStream = new FileOutputStream(getWritePipe().getFileDescriptor());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new FileCopyRunnable(this, new File(path), outputStream));
    }
}
