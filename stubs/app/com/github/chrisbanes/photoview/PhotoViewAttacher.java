// Stand-in for the PhotoView library's attacher (JitPack only): the members PhotoView calls, written from its callers.
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Scales and moves the drawable of an ImageView (scale type MATRIX) through its image matrix. A
 * scale of 1 draws the drawable at its intrinsic size. Pinch zooms between the minimum and maximum
 * scale, a drag pans, and a double tap switches between the fit and the fill scale.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200L;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private float minScale = DEFAULT_MIN_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private float fitScale = DEFAULT_MIN_SCALE;
    private float fillScale = DEFAULT_MIN_SCALE;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener photoTouchListener;
    private ValueAnimator zoomAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        this.gestureDetector = new GestureDetector(imageView.getContext(), new GestureListener());
        this.scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleListener());
        imageView.setOnTouchListener(this);
        // A new view size needs the drawable re-centred or re-clamped.
        imageView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> applyMatrix());
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    /**
     * Starts the new drawable at its intrinsic size, centred in the view.
     */
    public void update() {
        cancelZoom();
        matrix.reset();
        applyMatrix();
    }

    /**
     * Stops a running zoom animation; the view keeps its listeners, so it works again once reattached.
     */
    public void cleanup() {
        cancelZoom();
    }

    public float getScale() {
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Scales around the focal point (view coordinates) to the given absolute scale.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        cancelZoom();
        // A scale outside the minimum to maximum range is applied as given; PhotoView's setScale
        // throws IllegalArgumentException for it.
        if (!animate) {
            scaleTo(scale, focalX, focalY);
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.addUpdateListener(animation -> scaleTo((Float) animation.getAnimatedValue(), focalX, focalY));
        zoomAnimator.start();
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float minScale) {
        // No range check here; PhotoView throws IllegalArgumentException unless the minimum,
        // medium and maximum scales rise in that order.
        this.minScale = minScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * The scale at which the whole drawable is visible (or its intrinsic size when it is smaller).
     */
    public float getFitScale() {
        return fitScale;
    }

    public void setFitScale(float fitScale) {
        this.fitScale = fitScale;
    }

    /**
     * The scale at which the drawable covers the whole view.
     */
    public void setFillScale(float fillScale) {
        this.fillScale = fillScale;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is accepted here, where PhotoView throws IllegalStateException. The type is also
        // only stored: update() starts at the intrinsic size whatever the type, whereas PhotoView
        // fits the drawable by it.
        if (scaleType != null && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Gets every touch event of the view before the attacher handles it.
     */
    public void setOnPhotoTouchListener(View.OnTouchListener listener) {
        this.photoTouchListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (photoTouchListener != null && photoTouchListener.onTouch(view, event)) {
            return true;
        }
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelZoom();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A zoomed image keeps the gesture; otherwise a parent such as a pager may take a swipe.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScale() > fitScale * 1.01f);
        }
        return true;
    }

    private void scaleTo(float scale, float focalX, float focalY) {
        float current = getScale();
        if (current <= 0.0f) {
            return;
        }
        float factor = scale / current;
        matrix.postScale(factor, factor, focalX, focalY);
        applyMatrix();
    }

    private void cancelZoom() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
    }

    /**
     * Centres the drawable on an axis where it is smaller than the view, and otherwise keeps the
     * view covered up to the drawable's edges; then hands the matrix to the view.
     */
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float viewWidth = imageView.getMeasuredWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getMeasuredHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            matrix.postTranslate(correction(rect.left, rect.right, viewWidth), correction(rect.top, rect.bottom, viewHeight));
        }
        imageView.setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2.0f - start;
        }
        if (start > 0.0f) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0.0f;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float target = getScale() * detector.getScaleFactor();
            target = Math.max(minScale, Math.min(maxScale, target));
            scaleTo(target, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
            if (scaleDetector.isInProgress()) {
                return false;
            }
            matrix.postTranslate(-distanceX, -distanceY);
            applyMatrix();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float zoomed = fillScale > fitScale * 1.01f ? fillScale : Math.min(maxScale, fitScale * 2.0f);
            float target = getScale() < (fitScale + zoomed) / 2.0f ? zoomed : fitScale;
            setScale(target, event.getX(), event.getY(), true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return imageView.performClick();
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (longClickListener != null) {
                longClickListener.onLongClick(imageView);
            }
        }
    }
}
