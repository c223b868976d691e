/*
 * Draws a horizontal slider with a ring-shaped check spot at its left end, and turns touches on it
 * into values reported to a listener. The view's width and height set the size of the label, ring,
 * bar, filled part and thumb, which onDraw builds on first layout and again whenever the width
 * changes. Touch handling does nothing until that build has run. Values move between the caller's
 * range and a 0..1 bar fraction through minMax. The value -1 stands for the check spot, so
 * mapMinMax must be called before setInitialValue, and both must come before the first draw.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.drawing.AnimatedCircle
import app.drawing.RingArc
import app.drawing.RoundedRect
import app.drawing.TextBlock
import com.sytenia.butterflies.live.wallpaper.R

class SpaceBarWithCheck @JvmOverloads constructor(c: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : View(c, set, defStyleAttr) {

    /**
     * Fraction of the view height used as the label's text size: 0.22 on a 100 px tall view gives
     * 22 px.
     */
    var textSize = 0.22f
    var textColor = R.color.spaceBarText
    /**
     * Left inset in pixels for the label and the ring; the bar's right end is inset by twice this
     * value.
     */
    var textMrgLeft = 0
    var drawDivider = true

    /**
     * Lower and upper ends of the reported range, in that order; normalize and denormalize read
     * them, so they must be set before any value is converted.
     */
    val minMax = floatArrayOf(0f, 0f)
    /**
     * Two label lines from the textLine1 and textLine2 attributes; setButtonText replaces only the
     * first one.
     */
    var text = arrayOf("", "")
    var shadowPath = ""
    var myId = 0

    private var cachedWidth = 0
    private var cachedHeight = 0
    private var progress = 0f
    private var barWidth = 0f
    private var needsUpdate = false
    /**
     * 0 while no drag is running, 1 once a gesture has started inside clickArea; lifting the
     * finger resets it to 0.
     */
    private var touchPhase = 0
    /**
     * Set once the shapes have been built in onDraw; until then onTouchEvent consumes events
     * without reading the lateinit shapes.
     */
    private var ready = false
    /**
     * Bar fraction in 0..1, or -1 for the check spot; it is read only when the shapes are built in
     * onDraw.
     */
    private var initialValue = 0f

    private var moveListener: OnValueChangeListener? = null
    private var releaseListener: OnReleaseListener? = null

    private lateinit var staticBackCheck: RingArc
    private lateinit var staticBack: RoundedRect
    private lateinit var variable: RoundedRect
    private lateinit var divider: RoundedRect
    private lateinit var circle: AnimatedCircle

    private var label: TextBlock? = null
    private lateinit var clickArea: RectF

    /**
     * Resource ids given to the thumb when it is created and again on every drag along the bar.
     */
    private val colors = intArrayOf(R.color.brightButtons, R.color.darkButtons)

    init {
        if (set != null) {
            val array = context.obtainStyledAttributes(set, R.styleable.SpaceBarWithCheck)
            array.getString(R.styleable.SpaceBarWithCheck_textLine1)?.let { text[0] = it }
            array.getString(R.styleable.SpaceBarWithCheck_textLine2)?.let { text[1] = it }
            textSize = array.getFloat(R.styleable.SpaceBarWithCheck_textSize, 0.22f)
            textMrgLeft = array.getDimensionPixelSize(R.styleable.SpaceBarWithCheck_textLeft, 0)
            // The shadowPath attribute is required: when the view is inflated with attributes and
            // it is absent, !! throws.
            shadowPath = array.getString(R.styleable.SpaceBarWithCheck_shadowPath)!!
            drawDivider = array.getBoolean(R.styleable.SpaceBarWithCheck_drawDivider, true)
            array.recycle()
        }
    }

    private fun updatePosition() {
        if (progress != initialValue) {
            progress = initialValue
            val value = staticBack.rect.left + initialValue * staticBack.rect.width()
            circle.setPosition(value)
            variable.setRight(value)
            invalidate()
        }
        needsUpdate = false
    }

    fun setMoveListener(moveListener: OnValueChangeListener) {
        this.moveListener = moveListener
    }

    /**
     * Copies the given pair into this view's own array and returns that array, so later edits to
     * the caller's array have no effect here.
     */
    fun mapMinMax(minMax: FloatArray): FloatArray = minMax.copyInto(this.minMax)

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A change in height alone keeps the old shapes, because only a width change triggers the
        // rebuild.
        if (cachedWidth != width) {
            cachedWidth = width
            cachedHeight = height

            val tile = 0.04f * cachedHeight
            val circleRadius = 0.7f * cachedHeight
            val circleSide = 0.4f * cachedHeight
            val barLeft = 0.08f * cachedWidth + textMrgLeft + circleSide
            barWidth = cachedWidth - barLeft - 2 * textMrgLeft
            label = TextBlock(context, text, cachedHeight * textSize, textColor, textMrgLeft.toFloat(), 0.325f * cachedHeight, false)

            if (drawDivider) {
                divider = RoundedRect(context, RectF(0f, 0f, cachedWidth.toFloat(), 1f), R.color.divider)
            }

            staticBackCheck = RingArc(context, R.color.pscc, RectF(textMrgLeft.toFloat(), circleRadius - 0.5f * circleSide,
                textMrgLeft + circleSide, circleRadius + 0.5f * circleSide))

            staticBack = RoundedRect(
                context,
                RectF(barLeft, circleRadius - tile, cachedWidth - textMrgLeft * 2f, circleRadius + tile),
                R.color.passiveButtons,
                tile
            )
            variable = RoundedRect(
                context,
                RectF(barLeft, circleRadius - tile, barLeft + if (initialValue == -1f) 0f else barWidth * initialValue, circleRadius + tile),
                R.color.variableBar,
                tile
            )

            val r = circleSide * 0.33f
            // The thumb starts at the ring's centre for the check value, or else at the filled
            // part's right end; its radius is a third of the ring side, about 13 px in the
            // example.
            val position = if (initialValue == -1f) staticBackCheck.rect.centerX() else barLeft + barWidth * initialValue
            val thumbRect = RectF(position - r, circleRadius - r, position + r, circleRadius + r)

            circle = AnimatedCircle(this, thumbRect, thumbRect, colors, shadowPath, floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f))
            circle.shadowVisible = true
            // Only touches in the lower 65% of the height can start a drag.
            clickArea = RectF(0f, cachedHeight * 0.35f, cachedWidth.toFloat(), cachedHeight.toFloat())

            ready = true
        }

        // With width still 0 the build above has never run and the lateinit shapes are unset, so
        // drawing stops here.
        if (cachedWidth == 0) {
            return
        }

        if (drawDivider) {
            divider.drawRect(canvas)
        }
        label?.draw(canvas)
        staticBackCheck.draw(canvas)
        staticBack.drawRoundRect(canvas)
        variable.drawRoundRect(canvas)
        circle.draw(canvas)

        if (needsUpdate) {
            updatePosition()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (!ready || event == null) {
            return true
        }

        // Masking drops the pointer index bits, so pointer events from a second finger are
        // compared by their action alone.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val x = event.x
                // The first event inside the click area starts the drag; later ones move the slider
                when (touchPhase) {
                    0 -> {
                        val y = event.y
                        if (y >= clickArea.top) {
                            // A touch at or left of the ring's right edge (x 60 in the example)
                            // selects the check spot: the bar empties and -1 is reported instead
                            // of a range value.
                            if (x <= staticBackCheck.rect.right) {
                                progress = 0f
                                circle.setPosition(staticBackCheck.rect.centerX())
                                variable.setRight(staticBack.rect.left)
                                invalidate()
                                touchPhase += 1
                                moveListener?.onValueChanged(-1f)
                            } else {
                                // Touches past either end of the bar stick to that end: in the
                                // example x 1000 gives 960, and x 100, which lies between the ring
                                // and the bar, gives 140.
                                val computedX = when {
                                    x >= staticBack.rect.right -> {
                                        staticBack.rect.right
                                    }
                                    x <= staticBack.rect.left -> {
                                        staticBack.rect.left
                                    }
                                    else -> x
                                }
                                // Example: computedX 550 gives (550-140)/820 = 0.5, reported as 30
                                // when minMax is 10..50.
                                progress = (computedX - staticBack.rect.left) / staticBack.rect.width()
                                circle.setPosition(computedX)
                                circle.setColors(colors)
                                variable.setRight(computedX)
                                invalidate()
                                touchPhase += 1
                                moveListener?.onValueChanged(denormalize(progress, minMax[0], minMax[1]))
                            }
                        }
                    }
                    // Once a drag has started, the vertical position no longer matters, so the
                    // finger may leave clickArea and keep moving the thumb.
                    1 -> {
                        if (x <= staticBackCheck.rect.right) {
                            progress = 0f
                            circle.setPosition(staticBackCheck.rect.centerX())
                            variable.setRight(staticBack.rect.left)
                            invalidate()
                            moveListener?.onValueChanged(-1f)
                        } else {
                            val computedX = when {
                                x >= staticBack.rect.right -> {
                                    staticBack.rect.right
                                }
                                x <= staticBack.rect.left -> {
                                    staticBack.rect.left
                                }
                                else -> x
                            }
                            progress = (computedX - staticBack.rect.left) / staticBack.rect.width()
                            circle.setPosition(computedX)
                            circle.setColors(colors)
                            variable.setRight(computedX)
                            moveListener?.onValueChanged(denormalize(progress, minMax[0], minMax[1]))
                            invalidate()
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting or a cancel ends the drag; the next gesture must again start inside the
                // click area.
                touchPhase = 0
                releaseListener?.onRelease()
            }
        }
        // Every event is consumed, including those that arrive before layout or outside clickArea.
        return true
    }

    /**
     * The label is rebuilt with the current cachedHeight; before the first layout this gives size
     * 0 text, which onDraw replaces once the width is known.
     */
    fun setButtonText(txt: String) {
        if (text[0] != txt) {
            text[0] = txt
            label = TextBlock(context, text, cachedHeight * textSize, textColor, textMrgLeft.toFloat(), 0.325f * cachedHeight, false)
            invalidate()
        }
    }

    fun setInitialValue(v: Float) {
        // Example: with minMax 10..50, v = 30 stores (30-10)/40 = 0.5, while -1 is stored as it is
        // to mean the check spot.
        initialValue = if (v == -1f) v else normalize(v, minMax[0], minMax[1])
    }

    private fun normalize(f: Float, min: Float, max: Float) = (f - min) / (max - min)
    private fun denormalize(f: Float, min: Float, max: Float) = min + f * (max - min)

    /**
     * Declared as a fun interface so that setMoveListener can take a Kotlin lambda.
     */
    fun interface OnValueChangeListener {
        fun onValueChanged(value: Float)
    }

    interface OnReleaseListener {
        fun onRelease()
    }

}
