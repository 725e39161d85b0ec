/*
 * Ends the container's current action mode when the close control in the action-mode bar is
 * tapped.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final ToolbarActionMode instance;

    CloseClickListener(ToolbarActionMode toolbarActionMode) {
        this.instance = toolbarActionMode;
    }

    @Override
    public final void onClick(View view) {
        // The container's mode is null once finish has run, so a second tap during the fade-out
        // does nothing.
        if (ToolbarContainer.getActionMode(this.instance.container) != null) {
            ToolbarContainer.getActionMode(this.instance.container).finish();
        }
    }
}
