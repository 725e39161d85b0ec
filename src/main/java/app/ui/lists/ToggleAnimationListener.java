/*
 * Sequences the two halves of a row's selection flip.
 */
package app.ui.lists;

import android.view.animation.Animation;

final class ToggleAnimationListener implements Animation.AnimationListener {
    final ShareUserViewHolder shu;

    ToggleAnimationListener(ShareUserViewHolder shareUserViewHolder) {
        this.shu = shareUserViewHolder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the first half ends, the icon takes its new selection state and the second half
        // starts. When the second half ends, the adapter rebinds the row at its stored position.
        if (animation == ShareUserViewHolder.getToAnimation(shu)) {
            ShareUserViewHolder.syncIconSelection(shu);
            ShareUserViewHolder.getIconView(shu).startAnimation(ShareUserViewHolder.getFromAnimation(shu));
        } else {
            shu.owner.notifyItemChanged(ShareUserViewHolder.getPosition(shu));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
