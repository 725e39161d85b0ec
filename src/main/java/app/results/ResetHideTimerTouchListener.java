/*
 * Restarts the 3000 ms hide countdown on every touch of the image and returns false, leaving the
 * event unconsumed.
 */
package app.results;

import android.view.MotionEvent;
import android.view.View;

final class ResetHideTimerTouchListener implements View.OnTouchListener {
    final ImagePreviewFragment owner;

    ResetHideTimerTouchListener(ImagePreviewFragment imagePreviewFragment) {
        this.owner = imagePreviewFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.owner.scheduleAutoHide();
        return false;
    }
}
