/*
 * A Robolectric test uploads three images to a stub server and checks that the Files list replaces
 * each row's icon with that image's own preview. Each image is a 64×48 PNG filled with a single
 * colour. After the Files page opens, the test waits for every row's icon to become a
 * BitmapDrawable. It then checks the colour at the centre of the bitmap, so a row showing a
 * neighbour's preview would fail. icon looks only through the list's current child views.
 */
package net.serverdata.sharesync.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import app.feed.StructureViewFragment;
import net.evvotec.sync.ui.MainActivity;
import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;

/** A listed image's thumbnail: the Files list row shows the server's preview, decrypted, in place of its placeholder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class ThumbnailTest {
    private StubNetwork network;

    @Before
    public void startServer() throws Exception {
        // A new server per test keeps uploaded images from reaching the next test.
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
        // three images, each of its own colour, whose previews are fetched side by side
        int[] colours = {0x3366cc, 0xcc6633, 0x33cc66};
        for (int i = 0; i < colours.length; i++) {
            // TYPE_INT_RGB has no alpha channel, so every pixel is fully opaque.
            BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 48; y++) {
                    photo.setRGB(x, y, colours[i]);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the exact colour values reach the server.
            ImageIO.write(photo, "png", png);
            // The names sky0.png to sky2.png tie each row to its index in colours.
            Session.upload("/ann/filesync", "sky" + i + ".png", png.toByteArray());
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);
        ListView list = browser.getView().findViewById(R.id.structure_list);
        for (int i = 0; i < colours.length; i++) {
            String name = "sky" + i + ".png";
            // A missing row gives null, which is not a BitmapDrawable, so the wait simply keeps
            // polling.
            Ui.waitFor(() -> icon(list, name) instanceof BitmapDrawable);
            Bitmap thumbnail = ((BitmapDrawable) icon(list, name)).getBitmap();
            // getPixel returns ARGB, so the mask drops the alpha byte before comparing; for
            // example an opaque 0xff3366cc becomes 0x3366cc.
            assertEquals(colours[i], thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2) & 0xffffff);
        }
    }

    /** The icon of the list row named {@code name}. */
    private static Drawable icon(ListView list, String name) {
        // Only row views that currently exist are searched, so a row that has no view yet gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.structure_element_name);
            // Children without a name view are skipped, and names are compared by content because
            // getText returns a CharSequence.
            if (title != null && name.contentEquals(title.getText())) {
                return ((ImageView) list.getChildAt(i).findViewById(R.id.structure_element_icon)).getDrawable();
            }
        }
        return null;
    }
}
