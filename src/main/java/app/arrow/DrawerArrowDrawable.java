/*
 * Draws the navigation toggle as three stroked bars that turn into an arrow as progress goes from
 * 0 to 1. The constructor reads stroke width, color, gap, bar sizes and spin from the theme's
 * drawerArrowStyle. The color, progress, flip and alpha setters invalidate only when the value
 * really changes. draw rebuilds one shared Path from these fields on every call, centers it in the
 * bounds and rotates the canvas by an angle taken from progress and layout direction, with
 * MathUtils.lerp supplying each interpolated length and angle.
 */
package app.arrow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import net.serverdata.sharesync.ui.R;

import res.Styleable;

/** Значок из трёх полос, который по мере прогресса анимации превращается в стрелку. */
public final class DrawerArrowDrawable extends Drawable {
  /**
   * Tilt of the arrow heads in radians; also used to derive halfStem.
   */
  private static final float ARROW_ANGLE = (float) Math.toRadians(45);
  private float barLength;
  private float gap;
  private float halfStem;
  private boolean flipped = false;
  private float progress;
  private final int size;
  /**
   * Selects the rotation rule in draw: 0 never rotates, 1 always does, 2 rotates for right-to-left
   * layout and 3 for left-to-right; the class never reassigns it from 2.
   */
  private int shape = 2;
  private boolean spin;
  private float stemLength;
  private float barWidth;
  /**
   * This paint's stroke width is the bar thickness, which draw also uses for spacing.
   */
  private final Paint paint = new Paint();
  /**
   * Reused by every draw; rewound before each rebuild rather than reallocated.
   */
  private final Path path = new Path();

	/** Читает параметры стиля drawerArrowStyle из темы. */
	public DrawerArrowDrawable(Context context) {
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.MITER);
		this.paint.setStrokeCap(Paint.Cap.BUTT);
		this.paint.setAntiAlias(true);
		
		// Attributes are read by fixed index into Styleable.DrawerArrowToggle, with the AppCompat
		// base style as fallback.
		TypedArray outValue = context.getTheme().obtainStyledAttributes(null, Styleable.DrawerArrowToggle,
																		R.attr.drawerArrowStyle,
																		R.style.Base_Widget_AppCompat_DrawerArrowToggle);
		this.setColor(outValue.getColor(3, 0));
		float barThickness = outValue.getDimension(7, 0.0f);
		if (this.paint.getStrokeWidth() != barThickness) {
			this.paint.setStrokeWidth(barThickness);
			// Vertical half-thickness of a 45° stroke: a 2 px stroke gives 1 × cos 45° ≈ 0.707,
			// used by draw to trim the middle bar and place the arrow heads.
			this.halfStem = (float) (barThickness / 2.0f * Math.cos(ARROW_ANGLE));
			this.invalidateSelf();
		}

		boolean spin = outValue.getBoolean(6, true);
		if (this.spin != spin) {
			this.spin = spin;
			this.invalidateSelf();
		}

		// Gap, bar length and bar width are rounded to whole pixels; stemLength below stays
		// fractional.
		float gapBetweenBars = Math.round(outValue.getDimension(5, 0.0f));
		if (gapBetweenBars != gap) {
			gap = gapBetweenBars;
			invalidateSelf();
		}

		// Both intrinsic width and height report this one value, so the drawable is square.
		size = outValue.getDimensionPixelSize(4, 0);
		barLength = Math.round(outValue.getDimension(2, 0.0f));
		barWidth = Math.round(outValue.getDimension(0, 0.0f));
		stemLength = outValue.getDimension(1, 0.0f);

		// Must be recycled once all values are read; nothing reads it afterwards.
		outValue.recycle();
	}

	/** Изменяет цвет линий. */
	public final void setColor(int color) {
		if (color != this.paint.getColor()) {
			this.paint.setColor(color);
			this.invalidateSelf();
		}
    }

	/** Изменяет прогресс анимации, превращая полосы в стрелку. */
	public final void setProgress(float progress) {
		if (this.progress != progress) {
			this.progress = progress;
			this.invalidateSelf();
		}
    }

	/** Меняет направление вращения при анимации. */
	public final void setFlipped(boolean flipped){
		if (this.flipped != flipped) {
			this.flipped = flipped;
			this.invalidateSelf();
		}
    }

	/** Рисует полосы с учётом текущего прогресса анимации. */
	@Override
    public final void draw(Canvas canvas) {
        float interpolatedTopY;
		float interpolatedBottomY;
		boolean canvasRotate;

		Rect bounds = getBounds();
		canvasRotate = false;

		// canvasRotate ends true for shape 1, for shape 2 under right-to-left layout and for shape
		// 3 under left-to-right.
		int shape = this.shape;
        if (shape != 0) {
            if (shape == 1) {
				canvasRotate = true;
			} else if (shape != 3 ? DrawableCompat.getLayoutDirection(this) == 1 : DrawableCompat.getLayoutDirection(this) == 0) {
				canvasRotate = true;
			}
        }

        // Arrow-head length is the diagonal barWidth·√2. lerp(a, b, p, b) gives b at progress 0
        // and a at 1, so the outer bars go from barLength to this diagonal.
        float arrowSize = (float) Math.sqrt((this.barWidth*this.barWidth)*2.0f);
        float barLength = this.barLength;
        arrowSize = MathUtils.lerp(arrowSize, barLength, this.progress, barLength);
        // The middle bar shrinks from barLength to stemLength, while middleBarCut grows from 0 to
        // round(halfStem) and trims both of its ends.
        float middleBarSize = MathUtils.lerp(this.stemLength, barLength, this.progress, barLength);
        float middleBarCut = Math.round(0.0f+1.0f*(this.halfStem - 0.0f)*this.progress);
        float rotation = MathUtils.lerp(ARROW_ANGLE, 0.0f, this.progress, 0.0f);
        boolean arrowReversed = canvasRotate;
        // Canvas angle goes 0 → 180° when canvasRotate is set, otherwise -180° → 0; progress 0.5
        // gives 90° or -90°.
        float startRotation = canvasRotate ? 0.0f : -180.0f;
        float canvasRotation = MathUtils.lerp(canvasRotate ? 180.0f : 0.0f, startRotation, this.progress, startRotation);
        // From here canvasRotate holds the flip flag, and arrowReversed keeps the direction
        // result.
        canvasRotate = this.flipped;
        // Horizontal (cos) and vertical (sin) extents of each outer bar; at progress 0 the angle
        // is 0, so the bars lie flat at full barLength.
        float topBottomArrowSize = Math.round(Math.sin((double) rotation) * (double) arrowSize);
        arrowSize = Math.round(Math.cos((double) rotation) * (double) arrowSize);

        this.path.rewind();

        // Outer bars start one gap plus one stroke above and below the middle bar and move to
        // -halfStem at progress 1, crossing over to meet the stem's end.
        float bottomLimit = this.gap + this.paint.getStrokeWidth();
        float arrowMidpointDelta = MathUtils.lerp(-this.halfStem, bottomLimit, this.progress, bottomLimit);
        float endTrim = -middleBarSize/2.0f;

        this.path.moveTo(endTrim+middleBarCut, 0.0f);
        this.path.rLineTo(middleBarSize - middleBarCut*2.0f, 0.0f);
        this.path.moveTo(endTrim, arrowMidpointDelta);
        this.path.rLineTo(arrowSize, topBottomArrowSize);
        this.path.moveTo(endTrim, -arrowMidpointDelta);
        this.path.rLineTo(arrowSize, -topBottomArrowSize);
        this.path.close();
        canvas.save();
        bottomLimit = this.paint.getStrokeWidth();

        arrowSize = bounds.height();
        topBottomArrowSize = this.gap;
        interpolatedTopY = bounds.centerX();
        // Centre line with an even pixel count above the top bar: height 24, stroke 2, gap 3 gives
        // (24-6-6)/4*2 + 3 + 3 = 12, and height 25 also gives 12 through int division.
        interpolatedBottomY = (int) (arrowSize - bottomLimit*3.0f - topBottomArrowSize*2.0f) / 4 * 2 + (bottomLimit*1.5f + topBottomArrowSize);

        canvas.translate(interpolatedTopY,interpolatedBottomY);
        // With spin, the rotation direction reverses when exactly one of flipped and arrowReversed
        // is true; without spin the arrow is only turned 180° for the reversed direction.
        if (this.spin) {
            canvas.rotate(canvasRotation * ((canvasRotate ^ arrowReversed) ? -1 : 1));
        } else if (arrowReversed) {
            canvas.rotate(180.0f);
        }

        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }

	@Override
    public final int getIntrinsicHeight() {
        return this.size;
    }

	@Override
    public final int getIntrinsicWidth() {
        return this.size;
    }

	@Override
    public final int getOpacity() {
        return -3;
    }

	@Override
    public final void setAlpha(int alpha) {
		if (alpha != this.paint.getAlpha()) {
			this.paint.setAlpha(alpha);
			this.invalidateSelf();
		}
    }

	@Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // Invalidates even when the same filter is set again.
        this.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

}
