/*
 * Forwards every nextInt2 call to RandomSource.getDefault(), looked up at call time, and ignores
 * its constructor argument.
 */
package adapter.legacy;

import java.io.Serializable;

/**
 * Because it keeps no state of its own, the class stays usable even though RandomSource.ZERO is
 * built before DEFAULT is assigned.
 */
public final class DelegatingRandomSource extends RandomSource implements Serializable {
    public DelegatingRandomSource(int ignored) {
    }

    @Override
    public final int nextInt2() {
        return RandomSource.getDefault().nextInt2();
    }
}
