package net.serverdata.sharesync.ui;


import androidx.core.util.SyncPrefs;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import app.image.glide.SyncModelLoader;
import app.sync.model.ItemCacheKey;
import app.sync.request.SyncFolderTask;
import net.evvotec.sync.services.RequestExecutorService;
import stubs.server.StubNetwork;
import sync.cache.SyncCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A listed image's thumbnail: Glide's model loader fetches the server's preview and hands Glide the decrypted image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class ThumbnailTest {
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
    public void listedImageGetsTheServersPreview() throws Exception {
        Session.mountStorage();
        Session.signIn("ann@example.com");
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                photo.setRGB(x, y, 0x3366cc);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        Session.upload("/ann/filesync/photos", "sky.png", png.toByteArray());
        RequestExecutorService.executeRequest(new SyncFolderTask(SyncPrefs.getAccessToken(), "/ann/filesync/photos", "/ann/filesync/photos"));

        ItemCacheKey model = new ItemCacheKey(SyncCache.getInstance().getItem("/ann/filesync/photos/sky.png"));
        SyncModelLoader loader = new SyncModelLoader();
        assertTrue(loader.handles(model));
        AtomicReference<Object> loaded = new AtomicReference<>();
        loader.buildLoadData(model, 32, 32, new Options()).fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback() {
            @Override
            public void onDataReady(Object data) {
                loaded.set(data);
            }

            @Override
            public void onLoadFailed(Exception e) {
                loaded.set(e);
            }
        });

        assertTrue(String.valueOf(loaded.get()), loaded.get() instanceof InputStream);
        BufferedImage thumbnail = ImageIO.read((InputStream) loaded.get());
        assertEquals(32, thumbnail.getWidth());
        assertEquals(0x3366cc, thumbnail.getRGB(16, 16) & 0xffffff);
    }
}
