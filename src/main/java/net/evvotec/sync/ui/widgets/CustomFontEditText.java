/*
 * Gives an edit field a custom typeface when its XML attributes name a font file, loading that
 * file from the app assets under fonts/ once the base constructor has finished.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import attributes.StyleableAttrs;

/* ### Referenced Android methods ###
1. Typeface - createFromAsset
*/

public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    /**
     * Only the first entry of the styleable set is read. Without attrs, or without a value, the
     * default typeface stays. For example, a value of light.ttf resolves to fonts/light.ttf. The
     * array is recycled after any lookup.
     */
    private void applyCustomFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CUSTOM_FONT_EDIT_TEXT);
        String fontPath = typedArray.getString(0);
        if (fontPath != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPath);
            setTypeface(tf);
        }
        typedArray.recycle();
    }

}
