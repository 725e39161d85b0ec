/*
 * Forwards a tap on the action-mode bar's done button to the mode's callback as a menu-item click.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
    final ToolbarActionMode instance;

    DoneClickListener(ToolbarActionMode toolbarActionMode) {
        this.instance = toolbarActionMode;
    }

    @Override
    public final void onClick(View view) {
        // Ignores the tap once the mode has finished or when no callback is set.
        if ((ToolbarContainer.getActionMode(this.instance.container) == null) || (ToolbarActionMode.getCallback(this.instance) == null)) {
            return;
        }
        // StubMenuItem carries only the tapped view's id, so the callback can use getItemId and
        // gets defaults from every other getter.
        ToolbarActionMode.getCallback(this.instance).onActionItemClicked(ToolbarContainer.getActionMode(this.instance.container), new StubMenuItem(view.getId()));
    }
}
