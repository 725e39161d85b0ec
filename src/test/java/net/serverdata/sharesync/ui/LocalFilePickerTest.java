/*
 * Creates a folder and a three-byte file on external storage reported as mounted, opens the file
 * picker, selects the file and presses Upload, then checks that the activity's result carries the
 * file's absolute path.
 */
package net.serverdata.sharesync.ui;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import net.evvotec.sync.ui.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The local file picker lists the device's files and returns the selected ones' paths. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilePickerTest {

    @Test
    public void selectedFileIsReturned() throws Exception {
        // Storage is reported as mounted before the picker starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music").mkdirs();
        File report = new File(root, "report.pdf");
        Files.write(report.toPath(), new byte[] {1, 2, 3});

        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        Ui.waitFor(() -> Ui.texts().contains("report.pdf"));
        ListView list = activity.findViewById(android.R.id.list);
        // One row for each entry: the Music folder and report.pdf.
        assertEquals(Ui.texts().toString(), 2, list.getCount());

        // folders come first: row 0 is Music, row 1 the file
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Selecting the row shows a count of one.
        Ui.waitFor(() -> Ui.texts().contains("1 selected"));
        Ui.withText("Upload").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The paths extra holds exactly the one selected path.
        assertArrayEquals(new String[] {report.getAbsolutePath()}, shadowOf(activity).getResultIntent().getStringArrayExtra("paths"));
    }
}
