package net.evvotec.sync.ui.widgets;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TextWebViewClient extends WebViewClient {

    final TextWebView view;

    TextWebViewClient(TextWebView view) {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // After a load both values equal the starting scale, so their difference, which the
        // double-tap handler reads, starts at zero.
        TextWebView.setLastX(view, view.getScale());
        TextWebView.setLastY(view, TextWebView.getLastX(view));

        if (TextWebView.getUrlListener(view) != null) {
            TextWebView.getUrlListener(view).onLoaded();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("file://")) {
            return false;
        }

        // Links outside local files open in an external app.
        try {
            // The method returns true even when no activity handles the link and the exception is
            // only logged, so the web view never loads the link.
            this.view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (TextWebView.getUrlListener(this.view) != null) {
            TextWebView.getUrlListener(this.view).onLoadError(failingUrl);
        }
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        super.onScaleChanged(webView, oldScale, newScale);
        // Only lastY follows the zoom while lastX keeps the scale from load time, so lastY minus
        // lastX is how far the user has zoomed since the page loaded.
        TextWebView.setLastY(view, newScale);
    }
}
