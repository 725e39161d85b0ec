/*
 * Turns gestures on TextWebView into actions. A double tap steps the zoom back toward the scale
 * recorded when the page loaded, a scroll asks the page listener to hide, and a confirmed single
 * tap asks it to toggle.
 */
package net.evvotec.sync.ui.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TextWebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TextWebView view;

    TextWebViewGestureListener(TextWebView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Example: lastX 1.0 and lastY 2.5 give ceil(1.5) = 2, so the view zooms out twice; lastY
        // 0.6 gives ceil(-0.4) = 0, so nothing changes.
        int diff = (int) Math.ceil(TextWebView.getLastY(view) - TextWebView.getLastX(view));
        int diffAbs = Math.abs(diff);
        for (int i = 0; i < diffAbs; i++) {
            // A negative difference means the view is zoomed below its load scale, so each step
            // zooms in.
            if (diff < 0) {
                view.zoomIn();
            } else {
                view.zoomOut();
            }
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (TextWebView.getPageListener(view) != null) {
            TextWebView.getPageListener(view).onHideRequested();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (TextWebView.getPageListener(view) != null) {
            TextWebView.getPageListener(view).onToggleRequested();
        }
        return super.onSingleTapConfirmed(e);
    }
}
