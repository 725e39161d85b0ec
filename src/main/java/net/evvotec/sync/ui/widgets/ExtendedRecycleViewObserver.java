/*
 * Observes an ExtendedRecycleView's adapter, but onChanged takes no action, so adapter data
 * changes have no effect through this observer.
 */
package net.evvotec.sync.ui.widgets;

import androidx.recyclerview.widget.RecyclerView;

final class ExtendedRecycleViewObserver extends RecyclerView.AdapterDataObserver {
    final ExtendedRecycleView view;

    ExtendedRecycleViewObserver(ExtendedRecycleView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        // Data changes need no handling here.
    }
}
