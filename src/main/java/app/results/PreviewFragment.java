/*
 * Base for single-file previews. Subclasses load in loadContent and report the outcome through
 * notifyLoaded or notifyError, which forward to the registered listener. That listener must be a
 * FileViewFragment, because both methods cast it.
 */
package app.results;

import app.feed.FileViewFragment;

import com.bumptech.glide.load.engine.GlideException;

public abstract class PreviewFragment extends AutoHideFragment {
    private PreviewListener listener;

    /**
     * Matches Glide's load-failure callback. Returning false leaves Glide's own failure handling
     * in place.
     */
    public boolean onLoadFailed(GlideException glideException, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        notifyError(glideException);
        return false;
    }

    public abstract void loadContent();

    protected final void notifyError(Exception exception) {
        PreviewListener previewListener = this.listener;
        if (previewListener != null) {
            ((FileViewFragment) previewListener).onSyncFailed(exception);
        }
    }

    protected final void notifyLoaded() {
        // Auto-hide is read first and passed to setTimerEnabled. That call only acts while
        // auto-hide is on, so with only toggling enabled the timer stays off.
        boolean hasAutoHide = hasAutoHide();
        PreviewListener previewListener = this.listener;
        if (previewListener != null) {
            ((FileViewFragment) previewListener).onTransferFinished();
        }
        setTimerEnabled(hasAutoHide);
    }

    public final void setListener(PreviewListener listener) {
        this.listener = listener;
    }
}
