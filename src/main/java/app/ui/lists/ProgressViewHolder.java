package app.ui.lists;

import android.view.View;

import androidx.recyclerview.widget.p1_2;

/**
 * Holder for the trailing loading row. It needs no binding.
 */
final class ProgressViewHolder extends p1_2 {
    protected ProgressViewHolder(View view) {
        super(view);
    }
}
