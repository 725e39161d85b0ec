/*
 * Supplies nextInt2 by drawing a full-range int from the Random that each subclass returns from
 * getRandom.
 */
package adapter.legacy;

import java.util.Random;

public abstract class BaseRandomSource extends RandomSource {
    @Override
    public final int nextInt2() {
        return this.getRandom().nextInt();
    }

    public abstract Random getRandom();
}
