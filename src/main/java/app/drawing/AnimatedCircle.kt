/*
 * Draws a gradient-filled circle with an image drawn over it, and slides the circle sideways
 * towards a target rectangle, one step per frame. The constructor builds the gradient across the
 * circle's current bounds and starts loading the image. draw paints both. Callers fill target and
 * set isAnimating, then call animate once per frame; animate moves rect and invalidates the view,
 * so frames keep coming until the move ends. setPosition jumps straight to a new centre and
 * rebuilds the gradient, because a shader's coordinates are fixed when it is created.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader.TileMode
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

internal class AnimatedCircle(
    private val view: View,
    rectCurrent: RectF,
    rectOn: RectF,
    @ColorRes private val colors: IntArray,
    shadowPath: String,
    shadowPos: FloatArray,
    private val horizontal: Boolean = true
) {

    /**
     * rect is the same RectF object that was passed in as rectCurrent, so moving it also moves the
     * caller's rectangle.
     */
    private val rect = rectCurrent

    private val paint = Paint()

    private var gradient: LinearGradient
    /**
     * Stops from 0 to 1 are computed once and reused by setColors, so every later colour array
     * must have the same length as the first. LinearGradient rejects arrays of different lengths.
     */
    private val positions: FloatArray

    private var phase = 0
    /**
     * Horizontal distance moved per frame. It is fixed in phase 0 and reused for every later frame
     * of the same move.
     */
    private var offset = 0f
    private val shadow = AssetImage(view, rectOn, shadowPath, shadowPos)

    var isAnimating = false
    val target = RectF()
    var shadowVisible = true

    init {
        val colorsSize = colors.size
        // With three colours pos is 0.5, giving stops 0, 0.5 and 1. LinearGradient needs at least
        // two colours.
        val pos = 1f / (colorsSize - 1)
        val gradientColors = IntArray(colorsSize)
        for (i in 0 until colorsSize) {
            gradientColors[i] = resolveColor(colors[i])
        }
        positions = FloatArray(colorsSize)
        for (i in 0 until colorsSize) {
            positions[i] = pos * i
        }
        // A horizontal gradient runs left to right through the vertical centre; a vertical one
        // runs top to bottom. CLAMP repeats the end colours beyond those bounds.
        gradient = if (horizontal) {
            LinearGradient(
                rect.left,
                rect.centerY(),
                rect.right,
                rect.centerY(), gradientColors, positions, TileMode.CLAMP
            )
        }
        else {
            LinearGradient(
                rect.centerX(),
                rect.top,
                rect.centerX(),
                rect.bottom, gradientColors, positions, TileMode.CLAMP
            )
        }
        with(paint) {
            isAntiAlias = true
            isDither = true
            shader = gradient
        }
    }

    // Phase 0 picks a fixed step towards the target, phase 1 moves until the target is passed
    fun animate(view: View, onAnimationEnd: () -> Unit) {
        if (isAnimating) {
            when (phase) {
                0 -> {
                    // The step is 7.5% of the starting distance. With rect.right at 100 and
                    // target.right at 300, each frame moves 15, so the move takes 14 frames in
                    // all.
                    offset = (target.right - rect.right) * 0.075f
                    rect.offset(offset, 0f)
                    phase++
                }
                1 -> {
                    rect.offset(offset, 0f)
                    val finished = if (offset > 0f) {
                        rect.right > target.right
                    }
                    else if (offset < 0f) {
                        rect.right < target.right
                    }
                    // A zero step means the circle already stands at the target.
                    else true
                    if (finished) {
                        // Snapping to target removes the overshoot of the last step and also
                        // copies target's top and bottom.
                        rect.set(target)
                        phase = 0
                        isAnimating = false
                        onAnimationEnd()
                    }
                }
            }
            // Every call that animates invalidates the view, which keeps frames coming until
            // isAnimating turns false.
            view.invalidate()
        }
    }

    fun resolveColor(@ColorRes color: Int) = ResourcesCompat.getColor(view.context.resources, color, null)

    fun draw(canvas: Canvas) {
        // The radius is half the height, so the circle fills rect vertically.
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() * 0.5f, paint)
        if (shadowVisible) {
            shadow.draw(canvas)
        }
    }

    fun setPosition(centerX: Float) {
        val hw = rect.width() * 0.5f
        rect.left = centerX - hw
        rect.right = centerX + hw
        shadow.setCenterX(centerX)
        // The gradient is rebuilt from the constructor's colour resources so that it follows the
        // moved bounds.
        setColors(colors)
    }

    fun setColors(@ColorRes colors: IntArray) {
        val colorsSize = colors.size
        val gradientColors = IntArray(colorsSize)
        for (i in 0 until colorsSize) {
            gradientColors[i] = resolveColor(colors[i])
        }
        gradient = if (horizontal) {
            LinearGradient(
                rect.left,
                rect.centerY(),
                rect.right,
                rect.centerY(), gradientColors, positions, TileMode.CLAMP
            )
        }
        else {
            LinearGradient(
                rect.centerX(),
                rect.top,
                rect.centerX(),
                rect.bottom, gradientColors, positions, TileMode.CLAMP
            )
        }
        paint.shader = gradient
    }
}
