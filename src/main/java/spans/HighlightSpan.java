package spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Marks the names inside a feed message; they are shown in bold.
 */
public class HighlightSpan extends StyleSpan {

    public HighlightSpan() {
        super(Typeface.BOLD);
    }
}
