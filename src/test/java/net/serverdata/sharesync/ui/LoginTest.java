/*
 * Walks the login activity through the tour, the terms, the e-mail field and the hosted login page
 * against a stub server, then checks the main screen it starts. The login page is not loaded in
 * the WebView. Instead, its URL and form body are read from the fragment's arguments and posted
 * with Ui.postForm, and the redirect is handed to the WebView's client as a navigation would be.
 * Success shows as the activity finishing, a started MainActivity intent, and the stored e-mail
 * and token.
 */
package net.serverdata.sharesync.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.util.SyncPrefs;
import androidx.fragment.app.Fragment;

import net.evvotec.sync.ui.LoginActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: the tour, the terms, the e-mail, the hosted login page's access code, then the setup against the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class LoginTest {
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
    public void tourTermsAndAccessCodeLeadToTheMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Skipping the tour leads to the terms, whose Accept button is awaited next.
        activity.findViewById(R.id.skip_tour).performClick();
        Ui.waitFor(() -> Ui.texts().contains("Accept"));
        Ui.withText("Accept").performClick();
        Ui.waitFor(() -> activity.findViewById(R.id.login_input) != null);
        // The form covers the tour and the terms it replaces.
        android.graphics.drawable.Drawable cover = ((View) activity.findViewById(R.id.login_input).getParent()).getBackground();
        // An opaque background keeps the tour and terms from showing through the form.
        assertTrue(String.valueOf(cover), cover != null && cover.getOpacity() == android.graphics.PixelFormat.OPAQUE);

        ((EditText) activity.findViewById(R.id.login_input)).setText("ann@example.com");
        // Logging in with the typed address brings up the web page view.
        activity.findViewById(R.id.button_login).performClick();
        Ui.waitFor(() -> activity.findViewById(R.id.web_view) != null);

        WebView web = activity.findViewById(R.id.web_view);
        Fragment page = null;
        // The last fragment carrying an arg_url argument is taken as the login page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getString("arg_url") != null) {
                page = fragment;
            }
        }
        String redirect = Ui.postForm(page.getArguments().getString("arg_url"), page.getArguments().getString("arg_request_body"));
        // The redirect must carry an access code parameter.
        assertTrue(redirect, redirect.contains("accesscode="));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);

        // The activity finishing shows that sign-in is complete; the next started activity must be
        // the main screen.
        Ui.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", SyncPrefs.getUserEmail());
        // If no token was stored, the server's state becomes the failure message.
        assertTrue(network.server().toString(), !SyncPrefs.getAccessToken().isEmpty());

        // The main screen that sign-in starts opens with a new user's settings (push on) and shows the Files page.
        assertTrue(SyncPrefs.isPushEnabled());
        // Started with the intent that sign-in produced; the wait ends once the Files fragment,
        // tagged filesync, is resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Ui.waitFor(() -> {
            Fragment files = main.getSupportFragmentManager().findFragmentByTag("filesync");
            return files != null && files.isResumed();
        });
    }
}
