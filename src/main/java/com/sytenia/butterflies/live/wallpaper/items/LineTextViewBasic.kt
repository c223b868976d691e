/*
 * Draws one line of text centred horizontally, with a thin bar on each side. Each bar fades from
 * transparent at the outer edge to the button colour next to the text. onDraw computes the paints,
 * rectangles and gradients lazily, caches them in fields and rebuilds them only when the width
 * changes. Every later frame redraws from that cache, so the text must be set before the first
 * draw at a given width.
 */
package com.sytenia.butterflies.live.wallpaper.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.sytenia.butterflies.live.wallpaper.R

class LineTextViewBasic @JvmOverloads constructor(
    c: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {

    /**
     * lastWidth is also the cache key. A value of 0 means nothing has been computed yet, and any
     * other value is the width the cached geometry was built for.
     */
    private var lastWidth: Int = 0
    private var lastHeight: Int = 0
    private var textX: Float = 0F
    private var textY: Float = 0F
    private lateinit var lineGradientLeft: LinearGradient
    private lateinit var lineGradientRight: LinearGradient
    private lateinit var linePaint : Paint
    private lateinit var textPaint : Paint
    private var leftLineRect : RectF = RectF()
    private var rightLineRect : RectF = RectF()

    /**
     * Only the width is checked in onDraw, so assigning new text after layout leaves the bars
     * placed for the old text length.
     */
    lateinit var text : String

    init {
        text = " "
        linePaint = Paint()
        textPaint = Paint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A change in height alone keeps the old geometry, because only the width is compared.
        if(lastWidth != width) {
            lastWidth = width
            lastHeight = height
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.poppins)
            // The text size is 95% of the height, and textY sets the baseline on the bottom edge
            // of the view.
            textPaint.textSize = lastHeight * 0.95f
            textPaint.color = ResourcesCompat.getColor(resources, R.color.darkButtons, null)
            val textLen = textPaint.measureText(text)
            // Centring example: with width 400 and text 100 wide, textX is 150. The left bar then
            // spans 0 to 143.6, a gap of 1.6% of the width.
            textX = lastWidth * 0.5f - textLen * 0.5f
            textY = lastHeight.toFloat()

            // The bars are 4% of the height thick, centred vertically. With height 20 they run
            // from y 9.6 to 10.4.
            leftLineRect =
                RectF(
                    0f,
                    lastHeight * 0.48f,
                    textX - lastWidth * 0.016f,
                    lastHeight * 0.52f
                )
            // The gradient follows the bar's horizontal centre line, and CLAMP holds the end
            // colours past the endpoints.
            lineGradientLeft =
                LinearGradient(
                    leftLineRect.left,
                    leftLineRect.centerY(),
                    leftLineRect.right,
                    leftLineRect.centerY(),
                    Color.TRANSPARENT,
                    ResourcesCompat.getColor(resources, R.color.darkButtons, null),
                    Shader.TileMode.CLAMP
                )

            // This mirrors the left bar. In the example it starts at 150 + 100 + 6.4 = 256.4 and
            // ends at the right edge, 400.
            rightLineRect = RectF(
                textX+textLen+ lastWidth * 0.016f,
                lastHeight * 0.48f,
                lastWidth.toFloat(),
                lastHeight * 0.52f
            )
            // The colours are reversed from the left gradient, so the solid end is next to the
            // text.
            lineGradientRight = LinearGradient(
                rightLineRect.left,
                rightLineRect.centerY(),
                rightLineRect.right,
                rightLineRect.centerY(),
                ResourcesCompat.getColor(resources, R.color.darkButtons, null),
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )
            linePaint.isDither = true
        }
        // If the first draw happens at width 0, the cache is never built and the lateinit
        // gradients stay unassigned. This guard keeps them from being read.
        if(lastWidth != 0) {
            // One paint is shared by both bars, so its shader is swapped before each rectangle is
            // drawn.
            linePaint.shader = lineGradientLeft
            canvas.drawRect(leftLineRect,linePaint)
            linePaint.shader = lineGradientRight
            canvas.drawRect(rightLineRect,linePaint)
            canvas.drawText(text,textX,textY,textPaint)
        }
    }
}
