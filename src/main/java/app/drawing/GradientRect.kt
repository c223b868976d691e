/*
 * Fills a rectangle, square or with rounded corners, with a linear gradient whose colour stops are
 * evenly spaced. The constructor builds the shader for rect's current bounds, and setColors
 * rebuilds it. The stop positions are computed once, so each colour array passed later must have
 * the same length as the first. rect is a public RectF, so moving it leaves the gradient where it
 * was built until setColors runs again.
 */
package app.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader.TileMode
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

internal class GradientRect(
    private val context: Context,
    val rect: RectF,
    @ColorRes colors: IntArray,
    private val horizontal: Boolean = true,
    private val radius: Float = 0f
) {

    private val paint = Paint()
    private var gradient: LinearGradient
    private val positions: FloatArray

    init {
        val colorsSize = colors.size
        val gradientColors = IntArray(colorsSize)
        for (i in 0 until colorsSize) {
            gradientColors[i] = resolveColor(colors[i])
        }
        // Colour stops are spread evenly over the gradient
        val pos = 1f / (colorsSize - 1)
        // With four colours pos is 1/3, giving stops 0, 0.333, 0.667 and 1.
        positions = FloatArray(colorsSize)
        for (i in 0 until colorsSize) {
            positions[i] = pos * i
        }

        // LinearGradient needs at least two colours, and as many colours as positions.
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

    /**
     * The theme is null, so the colour is resolved without theme attributes.
     */
    fun resolveColor(@ColorRes id: Int) = ResourcesCompat.getColor(context.resources, id, null)

    fun drawRect(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }

    fun drawRoundRect(canvas: Canvas) {
        // One radius serves both corner axes. With the default of 0 this draws the same as
        // drawRect.
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * Reads rect's bounds at call time, so calling this after moving rect also realigns the
     * gradient.
     */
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
