/*
 * Hosts at most one ToolbarActionMode at a time, inflating its bar as a child view and reusing it
 * when another mode is requested. startToolbarActionMode creates the mode or gives it a new
 * callback, and finishActionMode ends it. When the mode finishes it clears this container's
 * reference through clearActionMode. The top padding also follows the system window inset.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import net.serverdata.sharesync.ui.R;

public class ToolbarContainer extends RelativeLayout {
    private ToolbarActionMode actionMode;

    public ToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final ActionMode startToolbarActionMode(ActionMode.Callback callback) {
        // A request while a mode is active keeps the existing bar and title and only replaces the
        // callback, and the old callback is not notified.
        if (actionMode == null) {
            // Inflating with this as the parent, without attaching, gives the bar layout params
            // for a RelativeLayout before addView attaches it.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_action_mode, this, false);
            actionMode = new ToolbarActionMode(this, contentView, callback);
            addView(contentView);
            ToolbarActionMode.animateIn(actionMode);
        } else {
            actionMode.setCallback(callback);
        }
        return actionMode;
    }

    public final boolean finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // True means a mode was active and is now finishing.
            return true;
        }
        return false;
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (actionMode != null) {
            // Remeasures the active bar after a configuration change such as rotation.
            ToolbarActionMode.getContentView(actionMode).measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Only the top padding changes, so content sits below the status bar and the other
        // paddings keep their values.
        setPadding(getPaddingLeft(), insets.getSystemWindowInsetTop(), getPaddingRight(), getPaddingBottom());
        return super.onApplyWindowInsets(insets);
    }

    static ToolbarActionMode getActionMode(ToolbarContainer container) {
        return container.actionMode;
    }

    static void clearActionMode(ToolbarContainer container) {
        container.actionMode = null;
    }
}
