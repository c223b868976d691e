/*
 * Draws the full outline of a circle in one colour, inscribed in rect, with a stroke width tied to
 * the ring's size.
 */
package app.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

internal class RingArc(context: Context, @ColorRes color: Int, val rect: RectF) {

    private val paint = Paint()

    init {
        with(paint) {
            isAntiAlias = true
            style = Paint.Style.STROKE
            // Stroke width scales with the ring size
            strokeWidth = rect.width() * 0.05f
            this.color = ResourcesCompat.getColor(context.resources, color, null)
        }
    }

    fun draw(canvas: Canvas) {
        // A 360° sweep with useCenter false draws the whole oval outline. The stroke is centred on
        // the outline, so half of it lies outside rect; for a rect 200 wide the stroke is 10.
        canvas.drawArc(rect, 0f, 360f, false, paint)
    }
}
