/*
 * Writes a PNG thumbnail of an image document into the pipe. The MIME type comes from the name of
 * the ID's host part, and the local file is resolved through DocumentCache.resolveLocalFile, then
 * decoded at the requested size. A document that is not an image, an unresolved file or a failed
 * decode returns an exception that finish passes to the reader.
 */
package documentthumbnail;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.CancellationSignal;

import paths.PathUtils;

import graphics.ThumbnailDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.evvotec.sync.documentprovider.SyncDocumentProvider;

public final class ThumbnailLoadTask extends PipeTransfer {

    private final DocumentCache source;
    private final String documentId;
    private final Point size;

    public ThumbnailLoadTask(CancellationSignal cancellationSignal, DocumentCache documentCache, String str, Point point) throws IOException {
        // The background task starts only once the fields below are assigned, as runTransfer
        // reads them.
        super(cancellationSignal, false);
        this.source = documentCache;
        this.documentId = str;
        this.size = point;
        start();
    }

    @Override
    protected final Exception runTransfer() {
        try {
            Bitmap bitmap = null;
            String id = documentId;
            // Only documents whose name maps to an image MIME type are decoded; for any other type
            // the bitmap stays null.
            if (SyncDocumentProvider.getMimeType(PathUtils.getName(DocumentCache.hostOf(id))).startsWith("image")) {

                File localFile = source.resolveLocalFile(id);
                if (localFile == null) {
                    bitmap = null;
                } else {
                    String path = localFile.getPath();
                    Point size = this.size;
                    if (size == null) {
                        // A null size passes 0 by 0 to the decoder.
                        bitmap = ThumbnailDecoder.decodeBitmap(0, 0, path);
                    } else {
                        bitmap = ThumbnailDecoder.decodeBitmap(size.x, size.y, path);
                    }
                }
            }
            if (bitmap != null) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(getWritePipe().getFileDescriptor()));
                return null;
            }
            return new FileNotFoundException("No thumbnail");
        } catch (Exception e) {
            // Exceptions are returned rather than thrown, so that finish receives them and closes
            // the pipes with the message.
            return e;
        }
    }
}
