/*
 * Flips the action bar on each click of the image through toggleBar, which does nothing while
 * toggling is disabled.
 */
package app.results;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final ImagePreviewFragment owner;

    ToggleClickListener(ImagePreviewFragment imagePreviewFragment) {
        this.owner = imagePreviewFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.toggleBar();
    }
}
