/*
 * These Robolectric tests upload and download one 5000-byte file through the app's own requests
 * while the stub server cuts a transfer or drops a chunk. Each test then checks the stored bytes
 * and the server's request log. The upload helper writes the content to the cache dir and runs
 * FileUploadRequest synchronously. The download helper starts the download service and waits for
 * the broadcast it sends when done. The requests helper filters the server's log by a prefix such
 * as "PUT " + FILE.
 */
package net.serverdata.sharesync.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.util.SyncPrefs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.sync.request.FileUploadRequest;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;
import results.CachedFileResult;
import results.TaskResult;
import stubs.server.StubNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Interrupted transfers: a cut upload goes on from the server's offset, a lost chunk restarts the upload, a cut download resumes its partial file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class TransferResumeTest {
    /**
     * FILE is the storage path that appears in the server's request log, while content is read
     * back by the user path /ann/big.bin.
     */
    private static final String FILE = "/storage/file/ann/big.bin";
    private StubNetwork network;
    private final byte[] content = new byte[5000];

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        Session.mountStorage();
        Session.signIn("ann@example.com");
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(3).nextBytes(content);
    }

    @After
    public void stopServer() {
        network.stop();
    }

    @Test
    public void cutUploadGoesOnFromTheServersOffset() throws Exception {
        // The next PUT to FILE is cut at 1000, yet the upload must still end with code 0.
        network.server().cutNext("PUT " + FILE, 1000);
        assertEquals(0, upload().getCode());

        assertArrayEquals(content, network.server().fileContent("/ann/big.bin"));
        // The stored length is 16 plus the content rounded up to a whole 16-byte block, with a
        // full extra block even when the content is an exact multiple: 16 + (5000 / 16 + 1) × 16 =
        // 16 + 313 × 16 = 5024.
        long length = 16 + (content.length / 16 + 1) * 16;
        String rest = "PUT " + FILE + " bytes 16-" + (length - 1) + "/" + length;
        // The expected PUTs are the 16-byte head, then the rest twice, once cut and once retried
        // from offset 16 that the server already holds, not from 1000; ranges are inclusive, so
        // the rest ends at 5023.
        assertEquals(Arrays.asList("PUT " + FILE + " bytes 0-15/" + length, rest, rest), requests("PUT " + FILE));
    }

    @Test
    public void lostChunkRestartsTheUpload() throws Exception {
        network.server().dropNextChunk("/ann/big.bin");
        assertEquals(0, upload().getCode());

        assertArrayEquals(content, network.server().fileContent("/ann/big.bin"));
        // Four PUTs are twice the two an uncut upload makes in the test above (head, then rest),
        // which matches restarting the upload from the start.
        assertEquals(4, requests("PUT " + FILE).size());
    }

    @Test
    public void cutDownloadResumesFromThePartialFile() throws Exception {
        assertEquals(0, upload().getCode());
        // The file is uploaded first so there is something to download; the next GET is then cut
        // at 3001.
        network.server().cutNext("GET " + FILE, 3001);
        // The cut download reports code 2, leaving a partial file for the next attempt.
        assertEquals(2, download().getCode());

        CachedFileResult done = (CachedFileResult) download();
        assertArrayEquals(content, Files.readAllBytes(new File(done.getPath()).toPath()));
        List<String> gets = requests("GET " + FILE);
        assertEquals("GET " + FILE, gets.get(0));
        // The regex takes N from a log line ending in " bytes=N-"; for example "... bytes=2048-"
        // gives 2048.
        long from = Long.parseLong(gets.get(1).replaceAll(".* bytes=(\\d+)-$", "$1"));
        // N must lie past the 16-byte head and no later than the 3001 bytes sent before the cut,
        // which shows the partial file was reused.
        assertTrue(gets.get(1), from > 16 && from <= 3001);
    }

    private TaskResult upload() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        // The file is rewritten on each call, so every upload sends the same bytes.
        Files.write(local.toPath(), content);
        return RequestExecutorService.executeRequest(new FileUploadRequest(SyncPrefs.getAccessToken(), local.getPath(), "/ann", "/ann"));
    }

    /** Starts the download service as the file screen does and waits for the result it broadcasts. */
    private TaskResult download() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<TaskResult> results = new ArrayList<>();
        // The receiver only collects results; the broadcast arrives while waitFor runs the main
        // looper.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add((TaskResult) intent.getSerializableExtra("extra_response"));
            }
        };
        // The receiver is registered before the service starts, so the finish broadcast can't be
        // missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("net.evvotec.sync.action_download_finish"));
        context.startService(RestClient.downloadIntent("/ann/big.bin", "/ann/big.bin", true, false));
        Ui.waitFor(() -> {
            // Started services are run inside the wait loop, so the download makes progress while
            // the test polls.
            JobHost.runStartedServices();
            return !results.isEmpty();
        });
        // The receiver is unregistered so that a later call's results go only to that call's list;
        // the first result received is returned.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return results.get(0);
    }

    private List<String> requests(String prefix) {
        List<String> matching = new ArrayList<>();
        for (String request : network.server().requests()) {
            if (request.startsWith(prefix)) {
                matching.add(request);
            }
        }
        return matching;
    }
}
