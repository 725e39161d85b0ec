/*
 * Drives the passcode screen by tapping its digit buttons and reading the result it finishes with,
 * and checks the inactivity lock through the start of another screen. lock builds the screen for a
 * mode number, type presses one key per digit, and result requires the screen to be finishing
 * before it reads the result extra. Before each test a stub network starts and a session is signed
 * in, because the wipe test checks that the access token gets cleared.
 */
package net.serverdata.sharesync.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.SyncPrefs;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.AboutActivity;
import net.evvotec.sync.ui.LoginActivity;
import net.evvotec.sync.ui.PasscodeLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passcode lock: set, check, change, unlock, the wipe after ten failures, and the lock after inactivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class PasscodeLockTest {
    /**
     * Indexed by digit value, so KEYS[3] is the id of button 3.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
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

    private static PasscodeLockActivity lock(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeLockActivity.class).putExtra("passcode", mode);
        return Robolectric.buildActivity(PasscodeLockActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String... codes) {
        for (String code : codes) {
            for (char digit : code.toCharArray()) {
                // digit - '0' turns the characters '0' to '9' into 0 to 9; any other character
                // would index outside KEYS.
                activity.findViewById(KEYS[digit - '0']).performClick();
            }
        }
    }

    private static int result(Activity activity) {
        assertTrue(activity.isFinishing());
        // -1 comes back when the result has no such extra, and it differs from every mode asserted
        // here.
        return shadowOf(activity).getResultIntent().getIntExtra("passcode_result", -1);
    }

    @Test
    public void setCheckChangeAndUnlock() {
        PasscodeLockActivity set = lock(0);
        // Mode 0 takes the new code twice; the screen then finishes with result 0 and the code is
        // stored.
        type(set, "1234", "1234");
        assertEquals(0, result(set));
        assertEquals("1234", SyncPrefs.getPasscode());

        PasscodeLockActivity change = lock(2);
        // Mode 2 takes the current code and then the new one twice, and finishes with result 2.
        type(change, "1234", "5678", "5678");
        assertEquals(2, result(change));
        assertEquals("5678", SyncPrefs.getPasscode());

        PasscodeLockActivity unlock = lock(3);
        // A wrong code in mode 3 keeps the screen open and counts one failed attempt; the right
        // code then resets the count to 0.
        type(unlock, "1111");
        assertFalse(unlock.isFinishing());
        assertEquals(1, SyncPrefs.getFailedAttempts());
        type(unlock, "5678");
        assertEquals(3, result(unlock));
        assertEquals(0, SyncPrefs.getFailedAttempts());

        PasscodeLockActivity check = lock(1);
        // Mode 1 with the current code finishes with result 1 and leaves the passcode turned off.
        type(check, "5678");
        assertEquals(1, result(check));
        assertFalse(SyncPrefs.isPasscodeEnabled());
    }

    @Test
    public void tenthWrongPasscodeWipesTheAccount() {
        SyncPrefs.setPasscode("1234");
        PasscodeLockActivity unlock = lock(3);
        // Nine wrong tries leave the screen open and the token set. The tenth finishes the screen,
        // starts the login screen and empties the token.
        for (int i = 0; i < 9; i++) {
            type(unlock, "0000");
        }
        assertFalse(unlock.isFinishing());
        assertFalse(SyncPrefs.getAccessToken().isEmpty());
        type(unlock, "0000");

        assertTrue(unlock.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SyncPrefs.getAccessToken().isEmpty());
    }

    @Test
    public void inactivityLocksOnlyPastTheTimeoutOrWhenTheClockWentBack() {
        SyncPrefs.setPasscode("1234");
        SyncPrefs.setLockTimeout(60000);
        // Last active 30 s ago with a 60 s timeout, so the screen starts nothing.
        SyncAppManager.getInstance().setLastActiveTime(System.currentTimeMillis() - 30000);
        assertNull(shadowOf(Robolectric.buildActivity(AboutActivity.class).setup().get()).getNextStartedActivity());

        // 120000 puts the last activity two minutes back, past the 60 s timeout. -120000 puts it
        // two minutes ahead, as when the clock has gone back. Both cases start the lock in mode 3.
        for (long away : new long[] {120000, -120000}) {
            SyncAppManager.getInstance().setLastActiveTime(System.currentTimeMillis() - away);
            AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(PasscodeLockActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3, next.getIntExtra("passcode", -1));
        }
    }
}
