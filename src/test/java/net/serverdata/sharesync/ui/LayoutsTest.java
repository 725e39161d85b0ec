/*
 * Inflates every layout file under src/main/res/layout in the app theme, inside a bare activity
 * host. It also checks that the drawable ids, attribute arrays and styleable indices the app's
 * code holds as numbers equal the generated R values. Inflation failures are collected, so one
 * assertion reports all of them.
 */
package net.serverdata.sharesync.ui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.feed.UploadProgressCallback;
import resource.ids.ResourceIds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The app's layouts inflate in its theme, and the resource ids its code holds as numbers are the ones aapt assigns. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** The drawable ids the code uses as literals. */
    private static final String[] PINNED_DRAWABLES = {
            "ic_delete 7f08008e", "ic_email_link 7f080090", "ic_empty_feed 7f080097", "ic_fab_upload 7f080098",
            "ic_fab_add_folder 7f0800d3", "ic_fab_close 7f0800d4", "ic_empty_search 7f0800f7", "folder 7f080101",
            "folder_big 7f080102", "folder_big_grey 7f080104", "folder_big_grey_shared 7f080106",
            "folder_big_grey_visible 7f080108", "folder_big_shared 7f08010b", "folder_big_visible 7f08010e",
            "folder_empty 7f080111", "folder_shared 7f080112", "folder_shared_read_only 7f080113", "ic_fab_open 7f0801d3"};

    /** A host for the layouts' fragments; the drawer's wants the main screen's upload callback. */
    public static class Host extends FragmentActivity implements UploadProgressCallback {
        @Override
        public void onComplete() {
        }

        @Override
        public void onStart2() {
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onProgress(float progress) {
        }
    }

    @Test
    public void everyLayoutInflatesInTheAppTheme() throws Exception {
        // Only create is run; the host's UploadProgressCallback methods are empty because no
        // upload takes place.
        Host activity = Robolectric.buildActivity(Host.class).create().get();
        Context context = new ContextThemeWrapper(activity, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory; each file name minus .xml names an
        // R.layout field, read by reflection.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // A throwaway FrameLayout parent with attachToRoot false lets the layout params
                // resolve without attaching anything.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Exception | Error e) {
                // Errors are caught as well, so a layout whose inflation throws an Error is listed
                // and the loop goes on.
                failed.add(name + ": " + e);
            }
        }
        // Comparing with an empty list puts every failure into the assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void hardCodedIdsAreTheGeneratedOnes() throws Exception {
        // Each entry is a name, a space and a base-16 id; the whole entry serves as the failure
        // message.
        for (String pinned : PINNED_DRAWABLES) {
            String[] nameAndId = pinned.split(" ");
            assertEquals(pinned, Integer.parseUnsignedInt(nameAndId[1], 16), R.drawable.class.getField(nameAndId[0]).getInt(null));
        }
        // The arrays must match element by element and in order, the full TabLayout styleable
        // included.
        assertArrayEquals(ResourceIds.ATTRS_SET_A, new int[]{R.attr.fontName, R.attr.font_textColor, R.attr.font_textColorPressed});
        assertArrayEquals(ResourceIds.ATTRS_SET_B, new int[]{R.attr.customFont});
        assertArrayEquals(ResourceIds.ATTRS_SET_C, R.styleable.TabLayout);
        // These are positions within the TabLayout attribute array.
        assertEquals(22, R.styleable.TabLayout_tabSelectedTextAppearance);
        assertEquals(24, R.styleable.TabLayout_tabTextAppearance);
    }
}
