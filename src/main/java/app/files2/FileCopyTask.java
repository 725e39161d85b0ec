/*
 * Copies the bytes behind a source into a destination path on whatever thread runs this task. The
 * source is read from the given descriptor when one was supplied. Otherwise a content-scheme URI
 * is opened for reading through the app's content resolver. The stream goes to
 * FileUtils.copyStreamToFile, and the supplied descriptor is then closed.
 */
package app.files2;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import net.evvotec.sync.SyncAppManager;

import app.files.FileUtils;

public final class FileCopyTask implements Runnable {
    private String path;
    private Uri uri;
    private ParcelFileDescriptor descriptor;

    public FileCopyTask(String destination, Uri source, ParcelFileDescriptor pfd) {
        this.path = destination;
        this.uri = source;
        this.descriptor = pfd;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public final void run() {
        try {
            FileInputStream fis = null;
            // The descriptor takes priority over the URI. With no descriptor and a URI whose
            // scheme is not content, fis stays null and nothing is copied.
            if (this.descriptor != null) {
                FileDescriptor fileDescriptor = this.descriptor.getFileDescriptor();
                fis = new FileInputStream(fileDescriptor);
            } else {
                Uri contentUri = this.uri;
                if ("content".equals(contentUri.getScheme())) {
                    ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();
                    FileDescriptor contentDescriptor = contentResolver.openFileDescriptor(contentUri, "r").getFileDescriptor();
                    fis = new FileInputStream(contentDescriptor);
                }
            }
            if (fis != null) {
                FileUtils.copyStreamToFile(fis, this.path);
            }
            if (this.descriptor != null) {
                this.descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
