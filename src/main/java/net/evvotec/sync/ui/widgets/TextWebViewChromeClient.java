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
        // Any progress above 0 already counts as loaded, so the listener may be told more than
        // once per page.
        if (newProgress > 0 && TextWebView.getUrlListener(this.view) != null) {
            TextWebView.getUrlListener(this.view).onLoaded();
        }
    }
}
