/*
 * Turns web view load callbacks into the TextPreviewFragment's preview callbacks: a finished load
 * becomes notifyLoaded and a matching error becomes notifyError.
 */
package app.results;

import android.text.TextUtils;

import app.web.UrlListener;

final class PathChangeListener implements UrlListener {
    final TextPreviewFragment owner;

    PathChangeListener(TextPreviewFragment textPreviewFragment) {
        this.owner = textPreviewFragment;
    }

    @Override // app.web.UrlListener
    public final void onLoaded() {
        this.owner.notifyLoaded();
    }

    @Override // app.web.UrlListener
    public final void onLoadError(String str) {
        TextPreviewFragment textPreviewFragment = this.owner;
        if (!TextUtils.isEmpty(TextPreviewFragment.getFilePath(textPreviewFragment)) && TextPreviewFragment.getFilePath(textPreviewFragment).equalsIgnoreCase(str)) {
            textPreviewFragment.notifyError(null);
        }
    }
}
