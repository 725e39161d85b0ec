package androidx.lifecycle;

import android.view.View;
import android.widget.TextView;

import net.serverdata.sharesync.ui.R;

/**
 * Binds the rows of the settings screen: title text, click listener and visibility.
 */
public final class o0_2 {

    private o0_2() {
    }

    /** Binds the row with the given id inside the parent view. */
    public static void c(View parent, int rowId, int titleRes, View.OnClickListener listener) {
        d(parent.findViewById(rowId), titleRes, listener);
    }

    public static void d(View row, int titleRes, View.OnClickListener listener) {
        // A missing row is skipped, so a layout may leave rows out.
        if (row == null) {
            return;
        }
        final TextView title = row.findViewById(R.id.title);
        // A row without a title view still gets its click listener.
        if (title != null) {
            title.setText(titleRes);
        }
        row.setOnClickListener(listener);
    }

    public static void e(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden rows take up no space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
