/*
 * Implements an ActionMode as an inflated bar inside a ToolbarContainer, with a title, a close
 * control and a done button. The constructor wires close to finish the container's mode and done
 * to send the button's id to the callback. animateIn fades the bar in. finish clears the
 * container's reference, fades the bar out and lets ActionModeAnimatorListener remove it. Menu,
 * subtitle, custom view and inflater are unsupported and return null or do nothing.
 */
package net.evvotec.sync.ui.widgets;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import net.serverdata.sharesync.ui.R;

final class ToolbarActionMode extends ActionMode {
    final ToolbarContainer container;
    /**
     * Not final because ToolbarContainer replaces it when a mode is requested while this one is
     * still active.
     */
    private ActionMode.Callback callback;
    private final View contentView;
    /**
     * The content view must contain views with the ids title, close and button_done, because the
     * constructor looks up all three.
     */
    private final TextView titleView;

    public ToolbarActionMode(ToolbarContainer container, View contentView, ActionMode.Callback callback) {
        this.container = container;
        this.contentView = contentView;
        this.titleView = ((TextView)contentView.findViewById(R.id.title));
        this.callback = callback;
        contentView.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        contentView.findViewById(R.id.button_done).setOnClickListener(new DoneClickListener(this));
    }

    public void finish() {
        // The container is cleared first, so a new mode can start at once and further close taps
        // find no mode while the old bar is still fading.
        ToolbarContainer.clearActionMode(this.container);
        this.contentView.animate().alpha(0.0F).setListener(new ActionModeAnimatorListener(this)).start();
        if (this.callback != null) {
            // The callback receives null instead of this mode, so it must not rely on its
            // argument.
            this.callback.onDestroyActionMode(null);
        }
    }

    public void invalidate() {
    }

    /**
     * No menu exists, and actions arrive only through the done button.
     */
    public Menu getMenu() {
        return null;
    }

    public CharSequence getTitle() {
        return this.titleView.getText();
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public CharSequence getSubtitle() {
        return null;
    }

    public void setSubtitle(CharSequence subtitle) {
    }

    public void setSubtitle(int resId) {
    }

    public View getCustomView() {
        return null;
    }

    public void setCustomView(View view) {
    }

    public MenuInflater getMenuInflater() {
        return null;
    }

    public void setCallback(ActionMode.Callback callback) {
        this.callback = callback;
    }

    static View getContentView(ToolbarActionMode toolbarActionMode) {
        return toolbarActionMode.contentView;
    }

    static ActionMode.Callback getCallback(ToolbarActionMode toolbarActionMode) {
        return toolbarActionMode.callback;
    }

    /**
     * Setting alpha to 0 first makes the fade visible even for a view that was just inflated.
     */
    static void animateIn(ToolbarActionMode toolbarActionMode) {
        toolbarActionMode.contentView.setAlpha(0.0F);
        toolbarActionMode.contentView.animate().alpha(1.0F).start();
    }
}
