package net.serverdata.sharesync.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.util.SyncPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sync.request.SyncFolderTask;
import net.evvotec.sync.services.RequestExecutorService;
import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;

/** After a sign-in and a folder listing, the app's content provider answers for the listed file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class ContentProviderTest {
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
    public void listedFolderIsServedByTheProvider() throws Exception {
        Session.signIn("ann@example.com");
        Session.upload("/ann/filesync/docs", "notes.txt", "hello notes".getBytes("UTF-8"));
        // The folder listing is what fills the provider's tables; without it the queries below
        // find no rows.
        RequestExecutorService.executeRequest(new SyncFolderTask(SyncPrefs.getAccessToken(), "/ann/filesync/docs", "/ann/filesync/docs"));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri elements = Uri.parse("content://net.serverdata.sharesync.ui.db/elements");
        // The listing is stored asynchronously, so the query is repeated until exactly one row
        // appears.
        Ui.waitFor(() -> count(resolver, elements, "structure_path=?", "/ann/filesync/docs") == 1);
        try (Cursor row = resolver.query(elements, null, "structure_path=?", new String[]{"/ann/filesync/docs"}, null)) {
            // The result of moveToFirst is not checked, because the count above already shows that
            // one row exists.
            row.moveToFirst();
            assertEquals("notes.txt", row.getString(row.getColumnIndexOrThrow("name")));
            assertEquals("/ann/filesync/docs/notes.txt", row.getString(row.getColumnIndexOrThrow("path")));
        }
        // The files table is keyed by the full server path of the file.
        assertEquals(1, count(resolver, Uri.parse("content://net.serverdata.sharesync.ui.db/files"), "server_filename=?", "/ann/filesync/docs/notes.txt"));
        // A listing alone must start no download.
        assertEquals(0, count(resolver, Uri.parse("content://net.serverdata.sharesync.ui.db/downloadingFiles"), null));
    }

    /**
     * Counts the matching rows. The selection may be null with no args, and the cursor is closed
     * on return.
     */
    private static int count(ContentResolver resolver, Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }
}
