/*
 * A WebView for showing documents, with JavaScript off and pinch zoom enabled but no on-screen
 * zoom buttons. loadUrl sends URLs ending in .csv to a background export task and gives other URLs
 * to the normal loader, while a null URL reports an error to the URL listener. Every touch passes
 * through a gesture detector before normal handling. Static accessors expose the listeners, the
 * stored last touch position and the task field to other classes in the package.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.web.PageListener;
import app.web.UrlListener;

/* ### Referenced Android methods ###
1. WebView - setWebChromeClient, setWebViewClient, getSettings, loadUrl
2. AsyncTask - cancel, execute
3. WebSettings - setJavaScriptEnabled, setBuiltInZoomControls, setSupportZoom, setDisplayZoomControls, setUseWideViewPort
*/

public class TextWebView extends WebView {

    private UrlListener urlListener;
    private PageListener pageListener;
    private float lastX;
    private float lastY;
    private GestureDetector gestureDetector;
    /**
     * The CSV export task started most recently, if any. It is cancelled when the view leaves the
     * window.
     */
    private AsyncTask csvTask;

    public TextWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public TextWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    /**
     * With the wide viewport off, the page lays out at the view's own width. Hiding the zoom
     * controls removes the buttons while pinch zoom keeps working.
     */
    private void initWebView(Context context) {
        WebSettings webSettings = getSettings();
        getSettings().setJavaScriptEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);

        setWebChromeClient(new TextWebViewChromeClient(this));
        setWebViewClient(new TextWebViewClient(this));
        gestureDetector = new GestureDetector(context, new TextWebViewGestureListener(this));
    }

    public final void setUrlListener(UrlListener l) {
        urlListener = l;
    }

    public final void setPageListener(PageListener l) {
        pageListener = l;
    }

    /**
     * Only an exact, case-sensitive .csv suffix counts. A .CSV name, or a query string after the
     * suffix, takes the normal path.
     */
    @Override
    public final void loadUrl(String url) {
        if (url == null) {
            if (urlListener != null) {
                urlListener.onLoadError(null);
            }
        } else if (url.endsWith(".csv")) {
            // The task is given the view so it can report back. Only the latest task is held, so a
            // new CSV load replaces the reference.
            csvTask = new HtmlExportTask(this).execute(url);
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (csvTask != null) {
            // cancel(true) allows the worker thread to be interrupted. This method leaves the
            // field set; clearCsvTask is what resets it.
            csvTask.cancel(true);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event, but its result is ignored. Scrolling and zoom still
            // come from the base handler.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    static float getLastY(TextWebView view) {
        return view.lastY;
    }


    static float getLastX(TextWebView view) {
        return view.lastX;
    }

    static UrlListener getUrlListener(TextWebView view) {
        return view.urlListener;
    }

    static PageListener getPageListener(TextWebView view) {
        return view.pageListener;
    }

    static void setLastY(TextWebView view, float value) {
        view.lastY = value;
    }

    static void setLastX(TextWebView view, float value) {
        view.lastX = value;
    }

    static void clearCsvTask(TextWebView view) {
        view.csvTask = null;
    }
}
