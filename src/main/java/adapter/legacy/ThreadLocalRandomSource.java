/*
 * Draws numbers from a Random fetched from its own storage object on each call, rather than
 * holding a Random directly.
 */
package adapter.legacy;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomSource extends BaseRandomSource {
    private final RandomStorage implStorage;

    public ThreadLocalRandomSource() {
        this.implStorage = new RandomStorage();
    }

    @Override
    public final Random getRandom() {
        final Object value = this.implStorage.get();
        // A null from storage fails here with the message "implStorage.get()" instead of surfacing
        // later as a bare cast or call on null.
        Intrinsics.checkNotNull(value, "implStorage.get()");
        return (Random)value;
    }
}
