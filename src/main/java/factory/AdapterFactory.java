package factory;

import adapter.legacy.RandomSource;
import adapter.legacy.ThreadLocalRandomSource;

/**
 * Picks the random source for this platform; subclasses choose by platform version.
 */
public class AdapterFactory {

    /**
     * The default for any platform version that no subclass overrides.
     */
    public RandomSource createAdapter() {
        return new ThreadLocalRandomSource();
    }
}
