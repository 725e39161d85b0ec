package androidx.activity;

import android.app.Activity;
import android.app.backup.BackupManager;

/**
 * Tells the system backup that the app's settings changed (sign-in, passcode set or removed).
 */
public final class z {

    private z() {
    }

    public static void b(Activity activity) {
        // This only flags a change; the system decides when the backup runs.
        new BackupManager(activity).dataChanged();
    }
}
