/*
 * Gives a button a custom typeface when its XML attributes name a font file, loading that file
 * from the app assets under fonts/ after the base constructor has set up the view.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import attributes.StyleableAttrs;

/* ### Referenced Android methods ###
1. Typeface - createFromAsset
*/

public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    /**
     * A null attrs, as when the view is built in code, or an absent first attribute keeps the
     * default typeface. For example, a value of bold.ttf loads fonts/bold.ttf. Once the null check
     * passes, the TypedArray is recycled on every path.
     */
    private void applyCustomFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CUSTOM_FONT_BUTTON);
        String fontPath = typedArray.getString(0);
        if (fontPath != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPath);
            setTypeface(tf);
        }
        typedArray.recycle();
    }
}
