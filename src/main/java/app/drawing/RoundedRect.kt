/*
 * Fills rect with one colour resource, square or with rounded corners, and lets callers move the
 * right edge in place.
 */
package app.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

internal class RoundedRect(
    private val context: Context,
    val rect: RectF,
    @ColorRes color: Int,
    private val radius: Float = 0f
) {

    private val paint = Paint()

    init {
        with(paint) {
            style = Paint.Style.FILL
            isAntiAlias = true
            this.color = ResourcesCompat.getColor(context.resources, color, null)
        }
    }

    fun drawRect(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }

    fun drawRoundRect(canvas: Canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * Changes the RectF passed to the constructor: the width changes while left stays fixed.
     * Nothing is redrawn here.
     */
    fun setRight(right: Float) {
        rect.right = right
    }
}
