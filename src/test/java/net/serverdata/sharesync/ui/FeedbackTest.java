/*
 * Signs a user in against a stub server before each test, fills in the main screen's feedback form
 * and presses Send, then checks the submission the server recorded and the thank-you toast.
 */
package net.serverdata.sharesync.ui;

import android.widget.EditText;

import net.evvotec.sync.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;

/** Feedback: the dialog's text reaches the server through the main screen's request; the user is thanked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, HandlerResultReceiver.class})
public class FeedbackTest {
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

    @Test
    public void sentFeedbackReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 1 is the one whose form shows the Send button awaited next.
        main.onPageChanged(1);
        Ui.waitFor(() -> Ui.texts().contains("Send"));

        ((EditText) Ui.withText("Send").getRootView().findViewById(R.id.feedback_input)).setText("Works well");
        Ui.withText("Send").performClick();
        // The server keeps each submission as a map of its form fields, and the wait ends when the
        // first one arrives.
        Ui.waitFor(() -> !network.server().feedback().isEmpty());

        Map<String, String> sent = network.server().feedback().get(0);
        assertEquals("Works well", sent.get("feedback_text"));
        // The contact address is the signed-in account's, set in signIn; the form does not ask for
        // it.
        assertEquals("ann@example.com", sent.get("contact_email"));
        // Once sent, the form closes and the user is thanked.
        Ui.waitFor(() -> !Ui.texts().contains("Send") && main.getString(R.string.feedback_sent_text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
