package app.ui.animation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Blends from one color into the next over a segment that starts at start: a position of start
 * gives fromColor, start plus the segment size gives toColor.
 */
final class ColorBlendFunction extends Lambda implements Function1 {
    final ColorGradientEvaluator evaluator;
    final int start;
    final int fromColor;
    final int toColor;

    ColorBlendFunction(ColorGradientEvaluator evaluator, int start, int fromColor, int toColor) {
        super(1);
        this.evaluator = evaluator;
        this.start = start;
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    @Override
    public final Object invoke(Object obj) {
        int position = ((Number) obj).intValue();
        // For example, a start of 100, a segment size of 50 and a position of 125 give 0.5,
        // halfway between the two colors. Positions outside the segment give fractions below 0 or
        // above 1.
        float fraction = (position - this.start) / (float) ColorGradientEvaluator.getSegmentSize(this.evaluator);
        return ColorGradientEvaluator.getColorEvaluator(this.evaluator).evaluate(fraction, Integer.valueOf(this.fromColor), Integer.valueOf(this.toColor));
    }
}
