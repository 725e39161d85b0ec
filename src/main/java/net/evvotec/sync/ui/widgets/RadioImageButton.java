/*
 * Draws a single drawable taken from its XML attributes in place of the usual radio button. The
 * drawable is centred and shrunk to fit, but left at natural size when it already fits. The
 * drawable receives the button's state, so a state-list drawable can show the checked look.
 * Without that attribute the view draws as a plain radio button.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import attributes.StyleableAttrs;

/*
Referenced Android methods
1. TypedArray - getDrawable, recycle
*/

public class RadioImageButton extends AppCompatRadioButton {

    /**
     * Read once at construction. Null means the view draws normally.
     */
    private Drawable drawable;

    public RadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = null;
            try {
                // The finally block recycles the array even if reading the drawable throws.
                ta = context.obtainStyledAttributes(attrs, StyleableAttrs.RADIO_IMAGE_BUTTON, 0, 0);
                this.drawable = ta.getDrawable(0);
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
    }

    public RadioImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, StyleableAttrs.RADIO_IMAGE_BUTTON, 0, 0);
                this.drawable = ta.getDrawable(0);
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (drawable != null) {
            // Passes the current view states, such as checked or pressed, to the drawable before
            // it is drawn.
            drawable.setState(getDrawableState());

            double ratio;
            double width = drawable.getIntrinsicWidth();
            double height = drawable.getIntrinsicHeight();
            double canvasWidth = getWidth();
            double canvasHeight = getHeight();

            // The image only ever shrinks. For example, a 200x100 drawable in a 100x100 view gives
            // ratio min(0.5, 1) = 0.5, a 100x50 image and offsets 0 and 25.
            if (width > canvasWidth || height > canvasHeight) {
                ratio = Math.min(canvasWidth / width, canvasHeight / height);
            } else {
                ratio = 1d;
            }

            int x1 = (int) ((canvasWidth - width * ratio) * 0.5d);
            int y1 = (int) ((canvasHeight - height * ratio) * 0.5d);

            // The bounds are equal insets from each edge, which centres the image. In the example
            // above they are (0, 25, 100, 75).
            drawable.setBounds(x1, y1, (int) (canvasWidth - x1), (int) (canvasHeight - y1));
            drawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}
