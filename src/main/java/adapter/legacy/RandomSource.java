/*
 * Holds one process-wide default source, obtained once from the platform layer during class
 * initialization, plus a delegating ZERO instance that reaches it.
 */
package adapter.legacy;

import platform.PlatformSupport;

public abstract class RandomSource {
    /**
     * ZERO is created before the static block runs, but it only reads DEFAULT when nextInt2 is
     * called.
     */
    public  static final DelegatingRandomSource ZERO = new DelegatingRandomSource(0);
    private static final RandomSource DEFAULT;

    static {
        DEFAULT = PlatformSupport.instance.defaultRandom();
    }

    public abstract int nextInt2();

    public static final RandomSource getDefault() {
        return RandomSource.DEFAULT;
    }
}
