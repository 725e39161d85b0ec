/*
 * Draws one filled circle in the centre of its canvas and picks the selected or unselected paint
 * from the view's selected state; the radius stays zero until setColors runs.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

final class DotView extends View {
    private float radius;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle's edge.
     */
    private Paint selectedPaint = new Paint(1);
    private Paint unselectedPaint = new Paint(1);

    public DotView(Context context) {
        super(context);
    }

    public final void setColors(float diameter, int selectedColor, int unselectedColor) {
        // Example: a diameter of 8 gives a radius of 4.
        radius = diameter / 2.0f;
        selectedPaint.setColor(selectedColor);
        unselectedPaint.setColor(unselectedColor);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = canvas.getWidth() / 2.0f;
        float y = canvas.getHeight() / 2.0f;

        canvas.drawCircle(x, y, radius, isSelected() ? selectedPaint : unselectedPaint);
    }
}
