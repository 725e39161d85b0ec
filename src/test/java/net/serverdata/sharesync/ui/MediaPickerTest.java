/*
 * Checks that the media picker lists images from the media store newest first and returns only the
 * tapped image's path. The test reports external storage as mounted and installs MediaStoreStub as
 * the media provider. It then writes two image files, records them with different dates, and
 * builds the activity. It waits for the grid to fill, taps the second cell to start a selection,
 * and presses Upload. The stub has to be installed before the activity is built so that the
 * picker's queries reach it.
 */
package net.serverdata.sharesync.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import net.evvotec.sync.ui.mediapicker.MediaPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The media picker shows the device's images and returns the selected ones' paths. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    @Test
    public void selectedImageIsReturned() throws Exception {
        // Storage is reported as mounted before any file is written under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStub.install();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // Dates 100 and 200 set the order of the two rows: the newer file is expected at position
        // 0, so position 1 holds the older one.
        String older = addImage(new File(dcim, "IMG_1.jpg"), 100);
        String newer = addImage(new File(dcim, "IMG_2.jpg"), 200);

        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.images_grid);
        Ui.waitFor(() -> grid.getChildCount() == 2);
        // Newest first: the item at position 0 is the file dated 200.
        assertEquals(newer, grid.getAdapter().getItem(0));

        // Clicking position 1 selects the older image, so the result should hold only that path
        // and not the path shown first.
        grid.getChildAt(1).performClick();
        // Upload belongs to the selection's action mode, so the test waits for the mode to start
        // before looking for the button.
        Ui.waitFor(() -> activity.getActionMode() != null);
        Ui.withText("Upload").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {older}, shadowOf(activity).getResultIntent().getStringArrayExtra("paths"));
    }

    /**
     * Writes a few bytes to the file, then inserts a row for it into the images URI so that the
     * stub tags it with the image media type. The size is read after the write so it matches the
     * file. The returned path is the value stored in the data column, which is what the picker
     * hands back.
     */
    static String addImage(File file, long date) throws Exception {
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), values);
        return file.getPath();
    }
}
