/*
 * Draws a toolbar strip with an optional solid background, bottom shadow and divider, plus a back
 * icon at the left margin with a left-aligned title after it, and turns a tap on the icon into a
 * click. onDraw builds every drawing object from the current size and the public flags, then draws
 * them, and the touch handler reads the click rectangle and ripple it built. A finished tap only
 * starts the ripple. The listener is handed to ripple.draw as its callback, so the click is
 * reported from the drawing pass rather than from onTouchEvent. Touches are ignored until the
 * first build.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.drawing.FadingCircle
import app.drawing.GradientRect
import app.drawing.RoundedRect
import app.drawing.TextBlock
import com.sytenia.butterflies.live.wallpaper.R

class SmallToolbarView @JvmOverloads constructor(
        c: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {

    fun interface ToolbarListener {

        fun onClick()
    }

    private var ready = false

    private var pressed = false

    private var lastWidth = 0

    private var lastHeight = 0

    private var background: RoundedRect? = null

    private var shadow: GradientRect? = null

    private var divider: RoundedRect? = null

    private lateinit var textDraw: TextBlock

    private lateinit var clickArea: RectF

    private lateinit var backIcon: VectorDrawableCompat

    private lateinit var ripple: FadingCircle

    /**
     * Derived from color at each rebuild; R.color.transparent means no background is built or
     * drawn.
     */
    private var useBackground = true

    var text = ""

    /**
     * Read only at rebuild time, and the non-null assertions in onDraw rely on these flags
     * matching what the last rebuild saw.
     */
    var useShadow = false

    var useDivider = false

    var color = R.color.transparent

    private var listener: ToolbarListener? = null

    var leftMargin = 0

    fun setListener(vl: ToolbarListener?) {
        listener = vl
    }

    /**
     * Reads a lateinit field, so it needs a prior onDraw.
     */
    fun isRippling(): Boolean {
        return ripple.isVisible
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (lastWidth != width) {
            lastWidth = width
            lastHeight = height
            useBackground = color != R.color.transparent

            if (useBackground) {
                // The background covers the top 93% of the height; at 100 px tall that is 0 to 93,
                // leaving 93 to 100 for the shadow.
                background = RoundedRect(context, RectF(0f, 0f, lastWidth.toFloat(),
                        lastHeight * 0.93f), color)
            }

            if (useShadow) {
                shadow = GradientRect(context, RectF(0f, lastHeight * 0.93f, lastWidth.toFloat(), lastHeight.toFloat()),
                        intArrayOf(R.color.st1, R.color.st2, R.color.st3, R.color.st4), false)
            }

            if (useDivider) {
                // A 2 px strip on the bottom edge, drawn after the background and before the
                // shadow.
                divider = RoundedRect(context, RectF(0f, lastHeight - 2f, lastWidth.toFloat(), lastHeight.toFloat()), R.color.divider)
            }

            backIcon = VectorDrawableCompat.create(context.resources, R.drawable.back, null)!!
            val size = lastHeight * 0.5f
            // The icon is half the view height and keeps its aspect ratio: at height 100 with a 24
            // by 24 intrinsic size it is 50 by 50, top 25, bottom 75.
            val iconWidth = backIcon.intrinsicWidth * size / backIcon.intrinsicHeight
            backIcon.setBounds(leftMargin, (lastHeight * 0.5f - (size * 0.5f)).toInt(), (leftMargin + iconWidth).toInt(), (lastHeight * 0.5f + (size * 0.5f)).toInt())
            clickArea = RectF(backIcon.bounds.left.toFloat(), backIcon.bounds.top.toFloat(), backIcon.bounds.right.toFloat(), backIcon.bounds.bottom.toFloat())
            // Enlarge the touch area around the back icon
            val len = clickArea.height() * 0.3f
            // With a 50 px tall icon, len is 15, so the area grows 30 px left and right and 15 px
            // up and down.
            clickArea.left -= len * 2
            clickArea.right += len * 2
            clickArea.top -= len
            clickArea.bottom += len
            ripple = FadingCircle(context, clickArea, R.color.rippleNeutral, 0f, 0f)
            // The title is three quarters of the icon size, starts 0.7 icon widths past the icon's
            // right edge, is left-aligned and is centred vertically.
            textDraw = TextBlock(context, arrayOf(text), size * 0.75f, R.color.spaceBarText, backIcon.bounds.right + (backIcon.bounds.width()) * 0.7f, lastHeight * 0.5f,
                    centerX = false,
                    centerY = true)
            ready = true
        }

        if (lastWidth != 0) {

            if (useBackground) {
                background!!.drawRect(canvas)
            }

            if (useDivider) {
                divider!!.drawRect(canvas)
            }

            if (useShadow) {
                shadow!!.drawRect(canvas)
            }

            textDraw.draw(canvas)
            backIcon.draw(canvas)
            ripple.draw(canvas, this) { listener?.onClick() }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (ready && event != null) {
            val action = event.action and MotionEvent.ACTION_MASK
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new tap cannot begin while a ripple is showing.
                    if (!ripple.isVisible) {
                        if (clickArea.contains(event.x, event.y)) {
                            pressed = true
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        if (clickArea.contains(event.x, event.y)) {
                            // The ripple is centred on the enlarged touch area, not on the touch
                            // point.
                            ripple.setCenter(clickArea.centerX(), clickArea.centerY())
                            ripple.isVisible = true
                            invalidate()
                        }
                        pressed = false
                    }
                }

                MotionEvent.ACTION_CANCEL -> pressed = false
            }
        }

        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true
    }

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SmallToolbarView)
            val st = a.getString(R.styleable.SmallToolbarView_textLabel)
            if (st != null) {
                text = st
            }

            useShadow = a.getBoolean(R.styleable.SmallToolbarView_useShadow, false)
            useDivider = a.getBoolean(R.styleable.SmallToolbarView_useDivider, false)
            // Read in pixels, so it is used directly as the icon's left bound.
            leftMargin = a.getDimensionPixelSize(R.styleable.SmallToolbarView_leftMargin, 0)
            a.recycle()
        }
    }
}
