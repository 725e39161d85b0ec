/*
 * Stores a single terms-accepted flag in a private SharedPreferences file, reached through the
 * application context on each call.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import net.evvotec.sync.SyncAppManager;

/**
 * Keeps whether the terms were accepted in the app's preferences.
 */
public final class AgreementStorage {
    private static final String PREFS_NAME = "agreement";
    private static final String KEY_ACCEPTED = "terms_accepted";

    /**
     * Looked up again on every call, so this class holds no state of its own.
     */
    private SharedPreferences getPreferences() {
        return SyncAppManager.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAccepted() {
        // Returns false until setAccepted has stored a value.
        return getPreferences().getBoolean(KEY_ACCEPTED, false);
    }

    public void setAccepted(boolean accepted) {
        // apply writes to disk in the background, but isAccepted sees the new value at once.
        getPreferences().edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }
}
