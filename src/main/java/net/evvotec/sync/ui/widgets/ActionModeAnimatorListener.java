/*
 * Removes an action-mode bar from its toolbar container when the fade-out started in
 * ToolbarActionMode.finish ends; the other animation callbacks do nothing.
 */
package net.evvotec.sync.ui.widgets;

import android.animation.Animator;

final class ActionModeAnimatorListener implements Animator.AnimatorListener {
    final ToolbarActionMode instance;

    ActionModeAnimatorListener(ToolbarActionMode toolbarActionMode) {
        this.instance = toolbarActionMode;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Removing only at the end keeps the bar visible for the whole fade, while the container's
        // reference to the mode was cleared before the animation began.
        this.instance.container.removeView(ToolbarActionMode.getContentView(this.instance));
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
