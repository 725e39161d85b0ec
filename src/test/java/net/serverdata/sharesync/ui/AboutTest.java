package net.serverdata.sharesync.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.evvotec.sync.ui.AboutActivity;
import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About, from the settings page: the about screen shows the version line and its links open their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class AboutTest {
    private StubNetwork network;

    @Before
    public void signIn() throws Exception {
        network = StubNetwork.start();
        network.server().addUser("ann@example.com", "Ann");
        Session.signIn("ann@example.com");
    }

    @After
    public void stopServer() {
        network.stop();
    }

    private static View inWindows(int id) throws Exception {
        for (View root : Ui.rootViews()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aboutScreenLinksOpenTheirPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.list);
        drawer.performItemClick(null, 10, drawer.getItemIdAtPosition(10));
        Ui.waitFor(() -> inWindows(R.id.setting_about) != null);
        inWindows(R.id.setting_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(activity.getString(R.string.version, activity.getString(R.string.app_name),
                "2.34.0"), ((android.widget.TextView) shown.findViewById(R.id.version)).getText().toString());

        shown.findViewById(R.id.license).performClick();
        Intent opened = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.vendor.example/legal/eula.aspx", opened.getDataString());
        shown.findViewById(R.id.policy).performClick();
        assertEquals("https://www.vendor.example/legal/privacy-policy.aspx", shadowOf(shown).getNextStartedActivity().getDataString());
    }
}
