/*
 * Shows an indeterminate progress indicator: the background animated vector drawable runs its own
 * animation while a ValueAnimator keeps retinting it through a list of colors. The color list
 * comes from three default theme attributes unless the progressSteps XML attribute names others.
 * start and stop drive the drawable and the animator as a pair, and isRunning reads only the
 * drawable's state.
 */
package net.evvotec.sip.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.emoji2.text.b0_2

import net.serverdata.sharesync.ui.R

import app.ui.animation.ColorGradientEvaluator

class ProgressIndeterminateView(context: Context, attrs: AttributeSet?) :
    View(context, attrs, DEFAULT_STYLE_ATTR), Animatable {
    private val drawable: AnimatedVectorDrawable
    private val animator: ValueAnimator

    init {
        setBackgroundResource(R.drawable.progress_indeterminate_material)
        // The background resource must inflate to an AnimatedVectorDrawable; otherwise this cast
        // throws and the view cannot be built.
        drawable = background as AnimatedVectorDrawable
        var step = listOf(
            b0_2.v(context, R.attr.colorProgressStep1),
            b0_2.v(context, R.attr.colorProgressStep2),
            b0_2.v(context, R.attr.colorProgressStep3)
        )
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.ProgressIndeterminateView)
            if (!a.getString(R.styleable.ProgressIndeterminateView_progressSteps).isNullOrEmpty()) {
                val stepsAttr = a.getString(R.styleable.ProgressIndeterminateView_progressSteps)!!
                // Each comma-separated step names either a theme attribute or a color resource
                step = ArrayList<Int>().also {
                    // Names are not trimmed, and a name found as neither attr nor color is
                    // dropped, so "a,b" yields at most two steps; when a name exists as both, the
                    // attr lookup wins.
                    stepsAttr.split(',').forEach { color ->
                        val id = context.resources.getIdentifier(
                            color, "attr", context.packageName
                        )
                        if (id != 0) {
                            it.add(b0_2.v(context, id))
                        } else {
                            val color1 =
                                context.resources.getIdentifier(color, "color", context.packageName)
                            if (color1 != 0) {
                                it.add(context.getColor(color1))
                            }
                        }
                    }
                }
            }
            // Recycled inside let, so it runs only when attrs were given and the array was
            // actually obtained.
            a.recycle()
        }

        val colorEvaluator = ColorGradientEvaluator(
            step,
            context.resources.getInteger(R.integer.indeterminate_progress_duration_one_color),
            context.resources.getInteger(R.integer.indeterminate_progress_duration_change_color)
        )

        // The animated int runs from 0 to totalLength over totalLength milliseconds, one unit per
        // millisecond; the evaluator maps each value to a color, which the listener then reads as
        // the tint.
        animator = ValueAnimator.ofInt(0, colorEvaluator.totalLength).apply {
            duration = colorEvaluator.totalLength.toLong()
            repeatCount = ValueAnimator.INFINITE
            // Each frame tints the drawable with the current color from the animator.
            addUpdateListener {
                drawable.setTint(it.animatedValue as Int)
                invalidate()
            }
            interpolator = LinearInterpolator()
            setEvaluator(colorEvaluator)
        }
    }

    override fun isRunning(): Boolean = drawable.isRunning

    override fun start() {
        if (!isRunning) {
            drawable.start()
            animator.start()
        }
    }

    override fun stop() {
        if (isRunning) {
            drawable.stop()
            // Cancelling leaves the tint at whatever color was last applied.
            animator.cancel()
        }
    }

    companion object {
        @JvmField
        val DEFAULT_STYLE_ATTR = 0
    }
}
