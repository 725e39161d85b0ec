package modern;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import adapter.legacy.BaseRandomSource;

/**
 * Random source backed by the platform's ThreadLocalRandom.
 */
public final class ModernAdapter extends BaseRandomSource {

    @Override
    public final Random getRandom() {
        // Returns the calling thread's generator; keep it on that thread.
        return ThreadLocalRandom.current();
    }
}
