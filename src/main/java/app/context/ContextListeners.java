/*
 * Keeps listeners that need a Context and gives the current context to listeners that join late.
 * setContext stores the context and notifies every listener. addListener notifies a new listener
 * at once if a context is set. clearContext only forgets the context and notifies no one.
 */
package app.context;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.internal.Intrinsics;

public final class ContextListeners {
    private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    private volatile Context context;

    public final void addListener(ContextListener listener) {
        Context current = this.context;
        if (current != null) {
            listener.onContextAvailable(current);
        }

        // A listener already in the set is not added twice, but it has still been notified above.
        this.listeners.add(listener);
    }

    public final void clearContext() {
        this.context = null;
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((ContextListener)iterator.next()).onContextAvailable(context);
        }

    }
}
