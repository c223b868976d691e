/*
 * Like the basic line-text view, this draws centred text between two fading bars, and adds a crown
 * icon centred on the view's top edge. The icon, text metrics, rectangles and gradients are all
 * built in onDraw when the width changes and reused on later frames. Changing the text after that
 * does not move the bars. The icon is drawn first, and the bars and text are painted over it.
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
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.sytenia.butterflies.live.wallpaper.R

class LineTextViewPremium @JvmOverloads constructor(
    c: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {

    private var lastWidth: Int = 0
    private var lastHeight: Int = 0
    private var textX: Float = 0F
    private var textY: Float = 0F
    /**
     * The icon is loaded again on each width change, and the non-null assertion throws if the
     * vector resource fails to load.
     */
    private lateinit var icon : VectorDrawableCompat
    private lateinit var lineGradientLeft: LinearGradient
    private lateinit var lineGradientRight: LinearGradient
    private lateinit var linePaint : Paint
    private lateinit var textPaint : Paint
    private var leftLineRect : RectF = RectF()
    private var rightLineRect : RectF = RectF()

    lateinit var text : String

    init {
        text = " "
        linePaint = Paint()
        textPaint = Paint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(lastWidth != width) {
            lastWidth = width
            lastHeight = height
            icon = VectorDrawableCompat.create(context.resources,R.drawable.crown_pink,null)!!
            // The icon height is 85% of the view height, and its width keeps the drawable's aspect
            // ratio. With height 40 and an intrinsic size of 24×16, iconScale is 34 and iconW is
            // 51.
            val iconScale = lastHeight*0.85f
            val iconW = iconScale*icon.intrinsicWidth/icon.intrinsicHeight
            // The top and bottom are ±iconScale/2 around y 0, so the upper half of the icon lies
            // above the view. With width 400 and the numbers above, the bounds are (174, -17, 225,
            // 17), as toInt truncates 174.5 and 225.5.
            icon.setBounds(
                (lastWidth*0.5f-iconW*0.5f).toInt(),
                (-iconScale*0.5f).toInt(),
                (lastWidth*0.5f+iconW*0.5f).toInt(),
                (iconScale*0.5f).toInt())
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.poppins)
            // The text is half the height here, leaving the upper half for the icon. Its baseline
            // still sits on the bottom edge.
            textPaint.textSize = lastHeight * 0.5f
            textPaint.color = ResourcesCompat.getColor(resources, R.color.darkButtons, null)
            val textLen = textPaint.measureText(text)
            textX = lastWidth * 0.5f - textLen * 0.5f
            textY = lastHeight.toFloat()


            // The bars sit low, at 80–84% of the height, near the text rather than the vertical
            // middle. With height 40 that is y 32 to 33.6.
            leftLineRect =
                RectF(
                    0f,
                    lastHeight * 0.8f,
                    textX - lastWidth * 0.016f,
                    lastHeight * 0.84f
                )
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

            // The gap beside the text is still 1.6% of the width, mirroring the left bar.
            rightLineRect = RectF(
                textX+textLen+ lastWidth * 0.016f,
                lastHeight * 0.8f,
                lastWidth.toFloat(),
                lastHeight * 0.84f
            )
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
        // As in the basic view, nothing is drawn when the first draw happened at width 0, because
        // the lateinit icon and gradients would not be assigned.
        if(lastWidth != 0) {
            icon.draw(canvas)
            linePaint.shader = lineGradientLeft
            canvas.drawRect(leftLineRect,linePaint)
            linePaint.shader = lineGradientRight
            canvas.drawRect(rightLineRect,linePaint)
            canvas.drawText(text,textX,textY,textPaint)
        }
    }
}
