package net.evvotec.sync.ui.widgets;

import androidx.recyclerview.widget.t0_2;

/**
 * Observer whose change callback does nothing.
 */
final class ExtendedRecycleViewObserver extends t0_2 {
    final ExtendedRecycleView view;

    ExtendedRecycleViewObserver(ExtendedRecycleView view) {
        this.view = view;
    }

    @Override
    public final void a() {
        // Data changes need no handling here.
    }
}
