/*
 * TypeEvaluator that ignores its start and end values and maps the animation fraction to a color
 * along a looping list of colors. Each color owns a hold range of gapSize followed by a blend
 * range of segmentSize toward the next color, with the last color blending back to the first.
 * evaluate scales the fraction to a position in 0..totalLength and binary-searches the sorted
 * ranges for the function to apply.
 */
package app.ui.animation;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

public final class ColorGradientEvaluator implements TypeEvaluator {
    private final ArgbEvaluator colorEvaluator;
    private final int gapSize;
    private final ArrayList segments;
    private final int segmentSize;
    private final int totalLength;
    private final List values;

    public ColorGradientEvaluator(List values, int gapSize, int segmentSize) {
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        this.values = values;
        this.gapSize = gapSize;
        this.segmentSize = segmentSize;
        this.colorEvaluator = colorEvaluator;
        int gapTotal = gapSize * values.size();
        // Each color takes segmentSize + gapSize, so 2 colors with gap 10 and segment 20 give 60.
        this.totalLength = values.size() * segmentSize + gapTotal;
        ArrayList list = new ArrayList();
        Iterator it = values.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // Guards against the index overflowing before it is used in the range arithmetic.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            int intValue = ((Number) next).intValue();
            int gap = this.gapSize;
            // Ranges are contiguous and share endpoints. With the example above they are [0,10]
            // hold A, [10,30] blend A to B, [30,40] hold B, and [40,60] blend B to A.
            int start = (this.segmentSize + gap) * index;
            int end = gap + start;
            list.add(new Pair(new kotlin.ranges.IntRange(start, end), new ConstantFunction(intValue)));
            List valueList = this.values;
            // The modulo wraps the last color to the first.
            int nextValue = ((Number) valueList.get(nextIndex % valueList.size())).intValue();
            list.add(new Pair(new kotlin.ranges.IntRange(end, this.segmentSize + end), new ColorBlendFunction(this, end, intValue, nextValue)));
            index = nextIndex;
        }
        this.segments = list;
    }

    public static final ArgbEvaluator getColorEvaluator(ColorGradientEvaluator evaluator) {
        return evaluator.colorEvaluator;
    }

    public static final int getSegmentSize(ColorGradientEvaluator evaluator) {
        return evaluator.segmentSize;
    }

    public final int getTotalLength() {
        return this.totalLength;
    }

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float fraction, Object obj, Object obj2) {
        ((Number) obj).intValue();
        ((Number) obj2).intValue();
        // Fraction 0.5 with length 60 gives position 30. A shared endpoint matches two ranges, and
        // the search returns whichever one it reaches first: here index 1, the A-to-B blend. The
        // fraction must stay within 0..1; a position past the last range makes the search return a
        // negative index, and get then throws.
        int position = (int) (fraction * this.totalLength);
        ArrayList segments = this.segments;
        Function1 function = (Function1) ((Pair) segments.get(CollectionsKt.binarySearch(segments, 0, segments.size(), new IndexRangeComparator(position)))).getSecond();
        return (Integer) function.invoke(Integer.valueOf(position));
    }
}
