/*
 * Tells the TextWebView's URL listener that loading finished when the web view's progress reaches
 * 100.
 */
package net.evvotec.sync.ui.widgets;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TextWebViewChromeClient extends WebChromeClient {

    final TextWebView view;

    TextWebViewChromeClient(TextWebView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The page counts as loaded only once its progress is complete.
        if (newProgress == 100 && TextWebView.getUrlListener(this.view) != null) {
            TextWebView.getUrlListener(this.view).onLoaded();
        }
    }
}
