/*
 * Edit text that applies a font and text colors given in layout attributes. Both constructors call
 * applyFontAttributes after the superclass setup; it reads the attributes, sets a color state list
 * when a color is given and then, outside edit mode, picks a shared typeface from Typefaces by
 * font name.
 */
package net.evvotec.sip.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import fonts.Typefaces;
import res.Styleables;

@Deprecated
public class FontEditText extends AppCompatEditText {
	public FontEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		applyFontAttributes(context, attributeSet);
	}

	public FontEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		applyFontAttributes(context, attributeSet);
	}

	protected final void applyFontAttributes(Context context, AttributeSet attributeSet) {
		String fontName = null;
		if (attributeSet != null) {
			TypedArray array = context.obtainStyledAttributes(attributeSet, Styleables.FONT_ATTRS);
			fontName = array.getString(0);
			// 0x29a is the default for both color lookups, so a color counts as given only when it
			// differs from it; index 1 feeds the default state and index 2 the pressed and focused
			// states.
			int colorRes = array.getColor(1, 0x29a);
			int colorInt = array.getColor(2, 0x29a);
			if ((colorRes != 0x29a) || (colorInt != 0x29a)) {
				// Android picks the first state set that matches, so the empty set must come last
				// to serve as the fallback.
				setTextColor(new ColorStateList(
						new int[][]{new int[]{android.R.attr.state_pressed},
								new int[]{android.R.attr.state_focused},
								new int[0]},
						new int[]{colorInt, colorInt, colorRes}));
			}
			// The TypedArray is recycled once all values are read; it must not be read after this.
			array.recycle();
		}

		// Colors are still applied in the layout editor preview, but typeface loading is skipped
		// there.
		if (isInEditMode()) {
			return;
		}

		// A null or unlisted font name leaves the current typeface unchanged.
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
		}
	}
}
