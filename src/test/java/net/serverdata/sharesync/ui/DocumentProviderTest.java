/*
 * Drives the app's document provider through a ContentResolver against a stub server that is
 * started before each test and stopped after it, covering roots, child listings, search, opening a
 * file and fetching a thumbnail. Each test signs in and uploads a file to the server. It then
 * polls with Ui.waitFor until the listings show the file, because results appear only on later
 * polls. Reads through an opened descriptor complete only while JobHost.runStartedServices hands
 * out started intents, so those waits call it on every poll.
 */
package net.serverdata.sharesync.ui;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Other apps browse, search and open the account's files through the document provider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class DocumentProviderTest {
    /**
     * Authority in every URI built here; it has to match the provider's declared authority, or the
     * resolver finds no provider for these queries.
     */
    private static final String AUTHORITY = "net.serverdata.sharesync.ui.documents";
    private StubNetwork network;

    @Before
    public void startServer() throws Exception {
        network = StubNetwork.start();
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void rootsChildrenSearchAndOpen() throws Exception {
        Session.mountStorage();
        Session.signIn("ann@example.com");
        byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        Session.upload("/ann/filesync/docs", "minutes.txt", content);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // Root and document ids here take the form of a path, a colon and the same path again, as
        // in the expected root id.
        List<String> roots = column(resolver, DocumentsContract.buildRootsUri(AUTHORITY), Root.COLUMN_ROOT_ID, null);
        assertTrue(roots.toString(), roots.contains("/ann/filesync:/ann/filesync"));

        Uri children = DocumentsContract.buildChildDocumentsUri(AUTHORITY, "/ann/filesync/docs:/ann/filesync/docs");
        // The listing can start out without the upload, so it is polled until the uploaded name
        // appears.
        Ui.waitFor(() -> column(resolver, children, Document.COLUMN_DISPLAY_NAME, null).contains("minutes.txt"));
        // The folder holds only minutes.txt, so the first row is that file; its size must equal
        // the 22 bytes of the UTF-8 text uploaded above.
        try (Cursor row = resolver.query(children, null, (Bundle) null, null)) {
            row.moveToFirst();
            assertEquals("text/plain", row.getString(row.getColumnIndexOrThrow(Document.COLUMN_MIME_TYPE)));
            assertEquals(content.length, row.getLong(row.getColumnIndexOrThrow(Document.COLUMN_SIZE)));
        }

        // Search starts from the root with the query minutes and is polled like the listing.
        Uri search = DocumentsContract.buildSearchDocumentsUri(AUTHORITY, "/ann/filesync:/ann/filesync", "minutes");
        Ui.waitFor(() -> column(resolver, search, Document.COLUMN_DISPLAY_NAME, new Bundle()).contains("minutes.txt"));

        // Takes the first child's id, which, with one file in the folder, is the id of
        // minutes.txt.
        String id = column(resolver, children, Document.COLUMN_DOCUMENT_ID, null).get(0);
        try (ParcelFileDescriptor file = resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, id), "r")) {
            // The descriptor can start out shorter than the content; each poll runs the started
            // services and then compares the stat size with the 22 expected bytes.
            Ui.waitFor(() -> {
                JobHost.runStartedServices();
                return file.getStatSize() == content.length;
            });
            // Once the size matches, the bytes read through the descriptor must equal the uploaded
            // ones.
            assertArrayEquals(content, new FileInputStream(file.getFileDescriptor()).readAllBytes());
        }
    }

    @Test
    public void downloadedImageHasAThumbnail() throws Exception {
        Session.mountStorage();
        Session.signIn("ann@example.com");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 128 by 96 all-black RGB image as PNG; its encoded byte count is the size
        // awaited below.
        ImageIO.write(new BufferedImage(128, 96, BufferedImage.TYPE_INT_RGB), "png", png);
        Session.upload("/ann/filesync/photos", "sky.png", png.toByteArray());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri children = DocumentsContract.buildChildDocumentsUri(AUTHORITY, "/ann/filesync/photos:/ann/filesync/photos");
        Ui.waitFor(() -> column(resolver, children, Document.COLUMN_DISPLAY_NAME, null).contains("sky.png"));
        Uri document = DocumentsContract.buildDocumentUri(AUTHORITY, column(resolver, children, Document.COLUMN_DOCUMENT_ID, null).get(0));
        // Opening the document and waiting for its full size makes the thumbnail request below
        // come after the image is complete.
        try (ParcelFileDescriptor file = resolver.openFileDescriptor(document, "r")) {
            Ui.waitFor(() -> {
                JobHost.runStartedServices();
                return file.getStatSize() == png.size();
            });
        }

        Bundle size = new Bundle();
        // Requested thumbnail bounds, passed in the EXTRA_SIZE hint.
        size.putParcelable(ContentResolver.EXTRA_SIZE, new Point(32, 32));
        try (AssetFileDescriptor thumbnail = resolver.openTypedAssetFileDescriptor(document, "image/*", size)) {
            // The host's pipe is a file here, so the image is read again until the provider's task has written all of it.
            FileChannel pipe = new FileInputStream(thumbnail.getFileDescriptor()).getChannel();
            // A holder the lambda can set, since the locals a lambda captures must be effectively
            // final.
            AtomicReference<BufferedImage> image = new AtomicReference<>();
            Ui.waitFor(() -> {
                try {
                    // Rewinding to position 0 makes each poll decode the whole image from the
                    // start; a read of a partly written file throws and is retried on the next
                    // poll, and a null from ImageIO.read also keeps the wait going.
                    image.set(ImageIO.read(Channels.newInputStream(pipe.position(0))));
                } catch (IOException partlyWritten) {
                }
                return image.get() != null;
            });
            // For the 128 by 96 source and a 32 by 32 request, the test expects a thumbnail 64
            // pixels wide.
            assertEquals(64, image.get().getWidth());
        }
    }

    /**
     * Runs the query with all columns and with args as the query Bundle, and returns the named
     * column's values as strings in cursor order; an empty result gives an empty list, and an
     * unknown column throws.
     */
    private static List<String> column(ContentResolver resolver, Uri uri, String name, Bundle args) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, args, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }
}
