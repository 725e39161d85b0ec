/*
 * Base class for streaming data to a reader through a reliable pipe. The reader is handed
 * getReadPipe, while runTransfer writes into getWritePipe on the AsyncTask thread pool through
 * ThumbnailTask. finish then closes the write end, using the exception message as the error when
 * there is one, and on error it also closes the read end with that message. A cancellation signal
 * stops the task and closes the write end.
 */
package documentthumbnail;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

@TargetApi(value = 19)
public abstract class PipeTransfer implements CancellationSignal.OnCancelListener {
    private ParcelFileDescriptor readPipe;
    private ParcelFileDescriptor writePipe;
    private ThumbnailTask task;

    /**
     * When startTask is false, the subclass or caller must drive the transfer: call start once
     * what runTransfer reads is set, or do its own work and call finish itself.
     */
    public PipeTransfer(CancellationSignal cancellationSignal, boolean startTask) throws IOException {
        // Index 0 is the read end and index 1 the write end; a reliable pipe lets closeWithError
        // deliver the message to the reader.
        ParcelFileDescriptor[] createReliablePipe = ParcelFileDescriptor.createReliablePipe();
        readPipe = createReliablePipe[0];
        writePipe = createReliablePipe[1];
        if (cancellationSignal != null) {
            cancellationSignal.setOnCancelListener(this);
        }
        if (startTask) {
            start();
        }
    }

    protected final void start() {
        task = new ThumbnailTask(this);
        // The thread pool executor lets transfers run in parallel rather than one after another on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected abstract Exception runTransfer();


    public final ParcelFileDescriptor getReadPipe() {
        return readPipe;
    }

    public final ParcelFileDescriptor getWritePipe() {
        return writePipe;
    }

    protected final void finish(Exception exc) {
        // An exception whose message is null is handled like success, and the pipe is closed
        // without an error.
        String message = exc == null ? null : exc.getMessage();

        ThumbnailTask task = this.task;
        if (task != null) {
            task.cancel(true);
        }

        if (message == null) {
            try {
                if (writePipe != null) {
                    writePipe.close();
                }
            } catch (IOException e) {
            }
        } else if (writePipe != null) {
            try {
                writePipe.closeWithError(message);
            } catch (IOException e) {
            }
        }

        if (message != null && readPipe != null) {
            try {
                readPipe.closeWithError(message);
            } catch (IOException e) {
            }
        }
    }


    @Override
    public final void onCancel() {
        ThumbnailTask task = this.task;
        if (task != null) {
            task.cancel(true);
        }

        if (writePipe != null) {
            try {
                writePipe.close();
            } catch (IOException e) {
            }
        }
    }
}
