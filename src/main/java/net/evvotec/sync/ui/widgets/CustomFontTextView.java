/*
 * Shows text in an asset font named in XML, and rewrites any text passed through setText so that
 * its first registered-trademark sign appears as a half-size superscript. Both constructors apply
 * the font after the superclass runs, and setText adds spans before handing the text to the base
 * class.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import attributes.StyleableAttrs;

/* ### Referenced Android methods ###
1. AppCompatTextView - setText, setText
2. String - indexOf
3. Typeface - createFromAsset
4. Spanned - SPAN_EXCLUSIVE_EXCLUSIVE
5. SpannableStringBuilder - setSpan, setSpan
6. SuperscriptSpan - SuperscriptSpan init
7. RelativeSizeSpan - RelativeSizeSpan init
*/

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    /**
     * Reads the font file name from the first styleable entry and loads it from the fonts/ asset
     * folder. Without attrs, or without a value, the default typeface stays. The array is recycled
     * once it has been read.
     */
    private void applyCustomFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CUSTOM_FONT_TEXT_VIEW);
        String fontPath = typedArray.getString(0);
        if (fontPath != null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPath);
            setTypeface(typeface);
        }
        typedArray.recycle();
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        // Only the first trademark sign is found. Searching toString keeps the index aligned with
        // the original CharSequence, so the spans land on the right character.
        int rmarkIndex = text != null ? text.toString().indexOf('\u00AE') : -1;
        // Index 0 is excluded, so a sign at the very start stays plain text. For example, "Brand®"
        // gives index 5, and both spans cover the range [5,6).
        if (rmarkIndex > 0) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            // Both spans cover just the one sign. The exclusive-exclusive flags stop them from
            // spreading over text inserted next to it.
            spannable.setSpan(new SuperscriptSpan(), rmarkIndex, rmarkIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.5f), rmarkIndex, rmarkIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else {
            super.setText(text, type);
        }
    }
}
