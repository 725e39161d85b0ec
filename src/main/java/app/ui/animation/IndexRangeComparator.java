/*
 * Comparison used by ColorGradientEvaluator's binary search over (range, function) pairs. It
 * returns -1 when the range ends before the index, 1 when it starts after it, and 0 when the index
 * lies inside, with both ends included.
 */
package app.ui.animation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Pair;

final class IndexRangeComparator extends Lambda implements Function1 {
    final int index;

    IndexRangeComparator(int index) {
        super(1);
        this.index = index;
    }

    @Override // b6.l_2
    public final Object invoke(Object obj) {
        Pair pair = (Pair) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "<name for destructuring parameter 0>");
        kotlin.ranges.IntProgression range = (kotlin.ranges.IntRange) pair.getFirst();
        int last = range.getLast();
        int index = this.index;
        // For range [10,30]: index 35 gives -1, index 5 gives 1, and index 30 gives 0.
        return Integer.valueOf(last < index ? -1 : index < range.getFirst() ? 1 : 0);
    }
}
