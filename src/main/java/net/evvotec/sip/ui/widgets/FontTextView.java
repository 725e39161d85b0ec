/*
 * Text view that applies a font and text colors from layout attributes. Each constructor runs
 * applyFontAttributes after the superclass setup; it reads the attributes, installs a color state
 * list if either color is given, then, outside edit mode, sets a Typefaces typeface matched by
 * font name. It accepts the same names as FontEditText plus DIN-Medium.
 */
package net.evvotec.sip.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fonts.Typefaces;
import res.Styleables;

@Deprecated
public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFontAttributes(context, attributeSet);
    }


	public FontTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		applyFontAttributes(context, attributeSet);
	}


	protected final void applyFontAttributes(Context context, AttributeSet attributeSet) {
		String fontName = null;
		if (attributeSet != null) {
			TypedArray array = context.obtainStyledAttributes(attributeSet, Styleables.FONT_ATTRS);
			fontName = array.getString(0);
			// Both lookups default to 0x29a, so only a value different from it counts as given;
			// index 2 colors the pressed and focused states, index 1 all others.
			int colorRes = array.getColor(1, 0x29a);
			int colorInt = array.getColor(2, 0x29a);
			if ((colorRes != 0x29a) || (colorInt != 0x29a)) {
				// Matching stops at the first state set that fits, so the empty catch-all set has
				// to stay last.
				setTextColor(new ColorStateList(
						new int[][]{new int[]{android.R.attr.state_pressed},
								new int[]{android.R.attr.state_focused},
								new int[0]},
						new int[]{colorInt, colorInt, colorRes}));
			}
			// Recycled only after every value has been read from it.
			array.recycle();
		}


		// In the layout editor preview the colors still apply, while typeface lookup is skipped.
		if (isInEditMode()) {
			return;
		}


		// Names are matched exactly and case-sensitively; a null or unknown name keeps the
		// existing typeface.
		if ("sans-serif".equals(fontName)) {
			setTypeface(Typefaces.getSansSerif(Typeface.NORMAL));
		} else if ("sans-serif-bold".equals(fontName)) {
			setTypeface(Typefaces.getSansSerif(Typeface.BOLD));
		} else if ("sans-serif-thin".equals(fontName)) {
			setTypeface(Typefaces.getSansSerifThin());
		} else if ("sans-serif-black".equals(fontName)) {
			setTypeface(Typefaces.getRobotoBlack(context));
		} else if ("sans-serif-light".equals(fontName)) {
			setTypeface(Typefaces.getSansSerifLight());
		} else if ("sans-serif-medium".equals(fontName)) {
			setTypeface(Typefaces.getSansSerifMedium());
		} else if ("condensed-regular".equals(fontName)) {
			setTypeface(Typefaces.getRobotoCondensedRegular(context));
		} else if ("condensed-bold".equals(fontName)) {
			setTypeface(Typefaces.getRobotoCondensedBold(context));
		} else if ("DIN-Medium".equals(fontName)) {
			setTypeface(Typefaces.getDinMedium(context));
		}
	}
}
