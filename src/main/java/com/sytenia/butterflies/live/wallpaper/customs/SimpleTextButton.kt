/*
 * Draws a rounded-rectangle button with one centred line of text and a ripple overlay, and turns
 * taps into click callbacks. onDraw builds the background, text block, click rectangle and ripple
 * from the current size, and the touch handler reads that same rectangle and ripple. A click is
 * reported straight from ACTION_UP. The ripple starts only through playRipple, and its end
 * callback is handed to the ripple's draw call. playRipple and isRippling read lateinit fields, so
 * they need one onDraw first, and touches are ignored until then.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.drawing.FadingCircle
import app.drawing.RoundedRect
import app.drawing.TextBlock
import com.sytenia.butterflies.live.wallpaper.R

class SimpleTextButton @JvmOverloads constructor(
        c: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {

    interface TextButtonListener {

        fun onClick()

        fun onRippleEnd()
    }

    /**
     * Set once the drawing objects exist; onTouchEvent checks it because clickArea and ripple are
     * lateinit.
     */
    private var ready = false

    /**
     * True only while a gesture that began inside clickArea, with no ripple showing, is still
     * running; up or cancel clears it.
     */
    private var pressed = false

    private var lastWidth = 0

    private var lastHeight = 0

    /**
     * Corner radius as a fraction of the view height, not pixels; onDraw turns it into
     * rippleRadius.
     */
    private var radius = 0f

    private lateinit var mainBack: RoundedRect

    private var textDraw: TextBlock? = null

    /**
     * Colour resource ids are read only when the drawing objects are rebuilt, so a later change
     * shows only after the width changes.
     */
    var backColor = R.color.sbBack

    var textColor = R.color.sbText

    private var listener: TextButtonListener? = null

    private var rippleRadius = 0f

    private lateinit var ripple: FadingCircle

    private lateinit var clickArea: RectF

    var text = ""

    /**
     * Text height as a fraction of view height: 0.34 on a 100 px tall button gives 34 px text.
     */
    var textSize = 0.34f

    fun setListener(vl: TextButtonListener?) {
        listener = vl
    }

    fun setRadius(value: Float) {
        radius = value
    }

    fun getRadius(): Float {
        return radius
    }

    fun playRipple() {
        // Centres the ripple on the whole button, not on the touch point.
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.isVisible = true
        invalidate()
    }

    val isRippling: Boolean
        get() = ripple.isVisible

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing objects are rebuilt whenever the width changes
        if (lastWidth != width) {
            // Only width is compared, so a height change alone keeps the old objects.
            lastWidth = width
            lastHeight = height
            val rect = RectF(0f, 0f, lastWidth.toFloat(), lastHeight.toFloat())
            // Example: height 120 and radius 0.5 give 60 px corners, fully round ends; the ripple
            // gets the same radius and the background's rect.
            rippleRadius = rect.height() * radius
            mainBack = RoundedRect(context, rect, backColor, rippleRadius)
            clickArea = RectF(0f, 0f, lastWidth.toFloat(), lastHeight.toFloat())
            textDraw = TextBlock(context, arrayOf(text), lastHeight * textSize, textColor, lastWidth * 0.5f, lastHeight * 0.5f)
            ripple = FadingCircle(context, mainBack.rect, R.color.rippleNeutral, rippleRadius, rippleRadius)
            ready = true
        }

        // On the first draws at zero width, 0 equals lastWidth, so the rebuild is skipped and
        // mainBack is still unset; this guard avoids touching it.
        if (lastWidth != 0) {
            mainBack.drawRoundRect(canvas)
            textDraw?.draw(canvas)
            ripple.draw(canvas, this) { listener?.onRippleEnd() }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (ready && event != null) {
            // Masking strips the pointer index bits before the action is matched.
            val action = event.action and MotionEvent.ACTION_MASK
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!ripple.isVisible) {
                        if (clickArea.contains(event.x, event.y)) {
                            pressed = true
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        // The press must start and end inside the button; releasing outside drops
                        // the click but still clears pressed.
                        if (clickArea.contains(event.x, event.y)) {
                            listener?.onClick()
                        }
                        pressed = false
                    }
                }

                MotionEvent.ACTION_CANCEL -> pressed = false
            }
        }

        // Returning true, even before ready, keeps this view receiving the rest of each gesture
        // after ACTION_DOWN.
        return true
    }

    fun setButtonText(txt: String) {
        if (text != txt) {
            text = txt
            // Before the first layout lastHeight is 0, so this block gets zero text size; the next
            // width change rebuilds it with the new text.
            textDraw = TextBlock(context, arrayOf(text), lastHeight * textSize,
                    textColor, lastWidth * 0.5f, lastHeight * 0.5f)
            invalidate()
        }
    }

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextButton)
            // A missing text attribute keeps the empty default text.
            text = a.getString(R.styleable.SimpleTextButton_textLabel) ?: text
            backColor = a.getResourceId(R.styleable.SimpleTextButton_backColor, backColor)
            textColor = a.getResourceId(R.styleable.SimpleTextButton_textColor, textColor)
            radius = a.getFloat(R.styleable.SimpleTextButton_radius, 0f)
            textSize = a.getFloat(R.styleable.SimpleTextButton_textSize, 0.34f)
            a.recycle()
        }
    }
}
