/*
 * An ImageView that hands scaling, zooming and touch handling to a PhotoViewAttacher. The view
 * itself stays in MATRIX scale type, and scale-type requests and listeners are routed to the
 * attacher. On each measure and each setImageBitmap, fitToView derives fit and fill scales from
 * the view and drawable sizes. It widens the attacher's zoom range to include both, and moves an
 * unzoomed image to the fit scale. The other image setters only ask the attacher to update.
 */
package net.evvotec.sync.ui.widgets.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher attacher;
    /**
     * Holds a scale type requested before the attacher existed, so the constructor can apply it
     * once the attacher is built.
     */
    private ImageView.ScaleType pendingScaleType;

    public PhotoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PhotoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Calls the parent directly because the override below would store the value in
        // pendingScaleType while the attacher is still null.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        PhotoViewAttacher attacher = new PhotoViewAttacher(this);
        this.attacher = attacher;
        attacher.setZoomable(true);
        ImageView.ScaleType scaleType = this.pendingScaleType;
        if (scaleType != null) {
            setScaleType(scaleType);
            this.pendingScaleType = null;
        }
    }

    private void fitToView() {
        float largerScale;
        float smallerScale;
        int intrinsicHeight;
        int intrinsicWidth;
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // A missing drawable gives 0 sizes, and the size check below then skips all scaling.
        if (getDrawable() != null) {
            intrinsicHeight = getDrawable().getIntrinsicHeight();
        } else {
            intrinsicHeight = 0;
        }
        if (getDrawable() != null) {
            intrinsicWidth = getDrawable().getIntrinsicWidth();
        } else {
            intrinsicWidth = 0;
        }
        if (measuredWidth > 0 && measuredHeight > 0 && intrinsicWidth > 0 && intrinsicHeight > 0) {
            float viewHeight = measuredHeight;
            float drawableHeight = intrinsicHeight;
            float heightRatio = viewHeight / drawableHeight;
            float viewWidth = measuredWidth;
            float drawableWidth = intrinsicWidth;
            float widthRatio = viewWidth / drawableWidth;
            // Example: a 1000x500 view and a 200x100 drawable give ratios 5 and 5. Both are above
            // 1, so fill is 5 and fit stays 1, meaning the image is not enlarged to fit.
            if (heightRatio > 1.0f && widthRatio > 1.0f) {
                largerScale = Math.min(heightRatio, widthRatio);
                smallerScale = 1.0f;
            } else {
                // Example: a 1000x800 view and a 2000x1000 drawable give a height ratio of 0.8 and
                // a width ratio of 0.5. Fit is 0.5 and fill is 0.8.
                smallerScale = Math.min(heightRatio, widthRatio);
                largerScale = Math.max(heightRatio, widthRatio);
            }
            // The zoom range is only widened, never narrowed, so the limits set earlier still hold
            // if they were wider.
            float maxScale = Math.max(this.attacher.getMaximumScale(), largerScale);
            float minScale = Math.min(this.attacher.getMinimumScale(), smallerScale);
            this.attacher.setMaximumScale(maxScale);
            this.attacher.setFitScale(smallerScale);
            this.attacher.setFillScale(largerScale);
            this.attacher.setMinimumScale(minScale);
            // If even maximum zoom leaves the image smaller than the view on one side, the maximum
            // is set to the larger ratio.
            if (this.attacher.getMaximumScale() * drawableHeight < viewHeight || this.attacher.getMaximumScale() * drawableWidth < viewWidth) {
                this.attacher.setMaximumScale(Math.max(heightRatio, widthRatio));
            }
            // Only an image still at scale 1 is moved to the fit scale, around the point (0, 0)
            // and without animation. A scale the user has zoomed to is kept across re-measures.
            if (Float.compare(this.attacher.getScale(), 1.0f) == 0) {
                PhotoViewAttacher attacher = this.attacher;
                attacher.setScale(attacher.getFitScale(), 0.0f, 0.0f, false);
            }
        }
    }

    public final void setOnPhotoTouchListener(View.OnTouchListener onTouchListener) {
        this.attacher.setOnPhotoTouchListener(onTouchListener);
    }

    @Override
    public final ImageView.ScaleType getScaleType() {
        return this.attacher.getScaleType();
    }

    @Override
    protected final void onDetachedFromWindow() {
        // The attacher is cleaned up before the parent's detach work runs.
        this.attacher.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the parent has set the measured size that fitToView reads.
        fitToView();
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitToView();
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        PhotoViewAttacher attacher = this.attacher;
        // The parent constructor can set a drawable before the attacher is built, so the null
        // check is needed here.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public final void setImageResource(int resId) {
        super.setImageResource(resId);
        PhotoViewAttacher attacher = this.attacher;
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public final void setImageURI(Uri uri) {
        super.setImageURI(uri);
        PhotoViewAttacher attacher = this.attacher;
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public final void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        // Long-click listeners go to the attacher, which handles touches on this view, and not to
        // the view itself.
        this.attacher.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public final void setScaleType(ImageView.ScaleType scaleType) {
        PhotoViewAttacher attacher = this.attacher;
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            // Called from the super constructor before the attacher exists
            this.pendingScaleType = scaleType;
        }
    }
}
