package app.context;

import android.content.Context;

/**
 * Told once a context is available; ContextListeners calls it at once when it already has one.
 */
public interface ContextListener {
    /**
     * May run during registration itself, before the registering call returns.
     */
    void onContextAvailable(Context context);
}
