/*
 * Runs folder create, rename and delete, and a rename to a refused name, through the file list UI
 * against a stub server that the test then inspects directly. Dialogs are found with inWindows,
 * which searches every window's view tree for a shown view of a given type. Item options are
 * opened with chooseOption. After each action the test waits until the browser's names match, then
 * checks the server's files.
 */
package net.serverdata.sharesync.ui;

import android.view.View;
import android.widget.EditText;

import app.feed.StructureViewFragment;
import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Create, rename and delete from the file list, as the list's add button and item options start them; a refused name is told apart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class FileOperationsTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        network.server().addUser("ann@example.com", "Ann");
        Session.mountStorage();
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    // Searches the root views in Ui.rootViews order and returns the first shown match, or null, so
    // the waits keep polling.
    static View inWindows(Class<? extends View> type) throws Exception {
        for (View root : Ui.rootViews()) {
            View found = find(root, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Depth-first, parent before children; a view inside a hidden group also fails isShown, so
    // nothing in a hidden subtree matches.
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the options button of the list row that shows {@code name}, then the entry {@code option} of its sheet. */
    static void chooseOption(String name, String option) throws Exception {
        // The row may not be listed yet, so it is awaited first.
        Ui.waitFor(() -> Ui.rowOf(name) != null);
        Ui.rowOf(name).findViewById(R.id.options_button).performClick();
        Ui.waitFor(() -> Ui.texts().contains(option));
        View entry = Ui.withText(option);
        // The option's text view may not handle taps itself, so the walk climbs to the nearest
        // ancestor that has a click listener.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
    }

    @Test
    public void createRenameAndDeleteAFolder() throws Exception {
        BrowseTest.createFolder("/ann/filesync/Old");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);

        // Starts the create-folder flow; its dialog's text field is awaited next.
        activity.onStructureChanged();
        Ui.waitFor(() -> inWindows(EditText.class) != null);
        ((EditText) inWindows(EditText.class)).setText("Plans");
        // OK confirms the typed name Plans.
        Ui.withText("OK").performClick();
        Ui.waitFor(() -> BrowseTest.names(browser).contains("Plans"));
        assertTrue(network.server().exists("/ann/filesync/Plans"));

        chooseOption("Plans", activity.getString(R.string.menu_rename));
        Ui.waitFor(() -> inWindows(EditText.class) != null);
        ((EditText) inWindows(EditText.class)).setText("Budget");
        Ui.withText(activity.getString(R.string.dialog_button_rename)).performClick();
        // Checking the exact list proves that the rename replaced Plans and did not add Budget
        // next to it.
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("Budget", "Old")));
        assertTrue(network.server().exists("/ann/filesync/Budget"));
        assertFalse(network.server().exists("/ann/filesync/Plans"));

        chooseOption("Old", activity.getString(R.string.main_menu_delete));
        // A shown button marks the delete confirmation; button1, the dialog's positive button, is
        // taken from the last root view, the newest window.
        Ui.waitFor(() -> inWindows(android.widget.Button.class) != null);
        Ui.rootViews().get(Ui.rootViews().size() - 1).findViewById(android.R.id.button1).performClick();
        Ui.waitFor(() -> BrowseTest.names(browser).equals(List.of("Budget")));
        assertFalse(network.server().exists("/ann/filesync/Old"));
    }

    @Test
    public void renameToARefusedNameSaysTheNameIsInvalid() throws Exception {
        Session.upload("/ann/filesync", "gamma.txt", "third letter".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StructureViewFragment browser = BrowseTest.openFiles(activity);

        chooseOption("gamma.txt", activity.getString(R.string.menu_rename));
        Ui.waitFor(() -> inWindows(EditText.class) != null);
        ((EditText) inWindows(EditText.class)).setText("gamma:v2.txt");
        Ui.withText(activity.getString(R.string.dialog_button_rename)).performClick();
        Ui.waitFor(() -> Ui.texts().contains(activity.getString(R.string.incorrect_file_name_title)));
        assertTrue(Ui.texts().toString(), Ui.texts().contains(activity.getString(R.string.incorrect_file_name_text)));
        assertTrue(network.server().exists("/ann/filesync/gamma.txt"));
        assertEquals(List.of("gamma.txt"), BrowseTest.names(browser));
    }
}
