/*
 * Handles hide and toggle requests from the text web view for a TextPreviewFragment; each one acts
 * only while toggling is enabled on that fragment.
 */
package app.results;

import app.web.PageListener;

final class BarToggleListener implements PageListener {
    final TextPreviewFragment owner;

    BarToggleListener(TextPreviewFragment textPreviewFragment) {
        this.owner = textPreviewFragment;
    }

    @Override // app.web.PageListener
    public final void onHideRequested() {
        TextPreviewFragment textPreviewFragment = this.owner;
        // A hide request only hides the bar and never shows it. Unlike toggleBar, it does not set
        // userToggled.
        if (textPreviewFragment.isToggleEnabled()) {
            textPreviewFragment.setBarVisible(false);
        }
    }

    @Override // app.web.PageListener
    public final void onToggleRequested() {
        TextPreviewFragment textPreviewFragment = this.owner;
        if (textPreviewFragment.isToggleEnabled()) {
            textPreviewFragment.toggleBar();
        }
    }
}
