/*
 * Plain holder for the loading row shown at the end of share lists.
 */
package app.ui.lists;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class ProgressViewHolder extends RecyclerView.ViewHolder {
    protected ProgressViewHolder(View view) {
        super(view);
    }
}
