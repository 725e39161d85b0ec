/*
 * Copies a file's bytes into an output stream in 8192-byte chunks, then reports the outcome to the
 * pipe owner through finish: the IOException if reading or writing failed, or null on success.
 */
package documentthumbnail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.evvotec.sync.documentprovider.DownloadPipe;

public final class FileCopyRunnable implements Runnable {
    public final FileOutputStream callback;
    public final DownloadPipe destination;
    public final File file;

    public FileCopyRunnable(DownloadPipe destination, File file, FileOutputStream outputStream) {
        this.destination = destination;
        this.file = file;
        this.callback = outputStream;
    }

    @Override
    public final void run() {
        PipeTransfer destination = this.destination;
        File file = this.file;
        OutputStream callback = this.callback;

        // This call only dereferences destination, so a null destination throws before any copying
        // starts.
        destination.getClass();
        Exception exc = null;
        // Only the input stream is closed by this try block; callback stays open.
        try (InputStream fileInputStream = new FileInputStream(file)) {
            byte[] bArr = new byte[8192];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (-1 == read) {
                    break;
                }
                callback.write(bArr, 0, read);
            }
        } catch (IOException e) {
            exc = e;
        }
        // Reached on both success and failure, after the input stream is closed.
        destination.finish(exc);
    }
}
