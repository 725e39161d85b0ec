package crash;

import android.os.Bundle;

/**
 * Receives crash events to log them with an analytics service.
 */
public interface CrashLogger {
    /**
     * Called for each crash event. params holds the event's values.
     */
    void logCrashEvent(Bundle params);
}
