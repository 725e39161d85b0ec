package logging;

import android.util.Log;

/**
 * Logcat logger of the analytics and crash reporting code; debug output only when the tag is
 * loggable at that level.
 */
public final class AnalyticsLogger {
    /**
     * Shares the Crashlytics tag, so "setprop log.tag.FirebaseCrashlytics DEBUG" turns on this
     * output too.
     */
    private static final String TAG = "FirebaseCrashlytics";
    private static final AnalyticsLogger LOGGER = new AnalyticsLogger();

    private AnalyticsLogger() {
    }

    public static AnalyticsLogger getLogger() {
        return LOGGER;
    }

    public void debug(String message, Throwable throwable) {
        // Debug logging for a tag is off by default, so nothing is printed unless the tag is
        // enabled.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message, throwable);
        }
    }
}
