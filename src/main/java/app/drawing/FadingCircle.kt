/*
 * Draws a filled circle that grows from the point given to setCenter until its radius is half of
 * rect's width, then fades it out, optionally clipped to a rounded rectangle. Setting isVisible to
 * true starts a run. Each draw call advances one step and invalidates the view, so the run
 * proceeds frame by frame until the fade ends and isVisible turns false. onFadeInEnded fires once
 * per run, on the frame the circle reaches full size.
 */
package app.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

internal class FadingCircle(context: Context,
                            rect: RectF,
                            @ColorRes color: Int,
                            rx: Float,
                            ry: Float) {

    private val paint = Paint()

    var isVisible = false
    private var phase = 0
    private var clipped = false
    /**
     * clipped is declared above this line, so its initializer runs first and createClipPath then
     * sets it. If the declaration moved below this line, it would reset clipped to false.
     */
    private val clipPath = createClipPath(rect, rx, ry)

    private var alpha = 180
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var maxRadius = rect.width() * 0.5f
    /**
     * With maxRadius 100, step is 12. The circle grows through 12, 24 … 96, then 108 is capped to
     * 100, which takes 9 frames.
     */
    private var step = maxRadius * 0.12f

    init {
        paint.style = Paint.Style.FILL
        paint.color = ResourcesCompat.getColor(context.resources, color, null)
    }

    // Builds a rounded rectangle clip; no clipping when either corner radius is zero
    private fun createClipPath(rect: RectF, rx: Float, ry: Float): Path {
        val path = Path()
        // Negative radii pass this test and are raised to zero further down.
        if (rx == 0f || ry == 0f) {
            clipped = false
        }
        else {
            clipped = true
            var x = rx
            var y = ry
            if (x < 0) x = 0f
            if (y < 0) y = 0f
            val right = rect.right
            val width = rect.width()
            val top = rect.top
            val height = rect.height()
            val hw = width * 0.5f
            // Radii are capped at half the side so the corners cannot overlap. innerWidth and
            // innerHeight are the straight edge lengths left between the corners.
            if (x > hw) x = hw
            val hh = height * 0.5f
            if (y > hh) y = hh
            val innerWidth = width - x * 2
            val innerHeight = height - y * 2
            // Starting on the right edge just below the top-right corner, the path traces the top,
            // left, bottom and right edges in that order, with a quadratic curve at each corner.
            path.moveTo(right, top + y)
            path.rQuadTo(0f, -y, -x, -y)
            path.rLineTo(-innerWidth, 0f)
            path.rQuadTo(-x, 0f, -x, y)
            path.rLineTo(0f, innerHeight)
            path.rQuadTo(0f, y, x, y)
            path.rLineTo(innerWidth, 0f)
            path.rQuadTo(x, 0f, x, -y)
            path.rLineTo(0f, -innerHeight)
            path.close()
        }
        return path
    }

    // Phase 0 resets, phase 1 grows the circle, phase 2 fades it out
    fun draw(canvas: Canvas, view: View, onFadeInEnded: () -> Unit) {
        if (isVisible) {
            when (phase) {
                0 -> {
                    radius = 0f
                    // Phase 0 only resets, so the first frame of a run draws a circle of radius 0.
                    alpha = 180
                    paint.alpha = alpha
                    phase++
                }
                1 -> {
                    radius += step
                    if (radius >= maxRadius) {
                        radius = maxRadius
                        onFadeInEnded()
                        phase++
                    }
                }
                2 -> {
                    // From 180, alpha drops to 85, then to -10, which is clamped to 0. The fade
                    // therefore takes two frames, and the last one draws fully transparent.
                    alpha -= 95
                    if (alpha <= 0) {
                        alpha = 0
                        phase = 0
                        isVisible = false
                    }
                    paint.alpha = alpha
                }
            }
            if (clipped) canvas.clipPath(clipPath)
            canvas.drawCircle(centerX, centerY, radius, paint)
            view.invalidate()
        }
    }

    fun setCenter(x: Float, y: Float) {
        centerX = x
        centerY = y
    }
}
