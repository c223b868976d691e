/*
 * A horizontal slider view that draws a label, a track, a filled part and a round thumb, and maps
 * the thumb's position onto a numeric range. Every drawing object is rebuilt inside onDraw
 * whenever the view width changes, and touches are ignored until that first build has run. Callers
 * must call mapValues before setInitialValue, since the start fraction is computed from the stored
 * range and read only when the layout is built. Each drag step reports a mapped value to
 * moveListener.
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
import app.drawing.RoundedRect
import app.drawing.TextBlock
import com.sytenia.butterflies.live.wallpaper.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that layout inflation and
 * code both use.
 */
class SpaceBarView @JvmOverloads constructor(
    c: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {

    private lateinit var staticBack: RoundedRect
    private lateinit var variable: RoundedRect
    private lateinit var divider: RoundedRect
    private lateinit var circle: AnimatedCircle

    private lateinit var textContent: TextBlock

    /**
     * Built together with the other lateinit drawing objects in onDraw; the touch code reads it
     * only after touchEnabled becomes true.
     */
    private lateinit var clickArea: RectF
    /**
     * Start fraction set by setInitialValue; it takes effect only when the layout is rebuilt, or
     * in updateFraction.
     */
    private var targetFraction: Float = 0f
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    private val barColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)
    /**
     * Holds min and max in that order; until mapValues fills it, both are zero, so fromFraction
     * reports 0 for any thumb position.
     */
    private val range = floatArrayOf(0f, 0f)
    private var moveListener: MoveListener? = null
    private var valueListener: ValueChangeListener? = null

    private var needsUpdate: Boolean = false

    // 0 = no drag yet, 1 = dragging
    private var dragState: Int = 0
    private var touchEnabled: Boolean = false

    // Current position of the thumb, as a fraction of the bar width
    private var fraction = 0.0f
    /**
     * Equals the track width: the track spans from textMrgLeft to viewWidth minus two margins, so
     * its width is viewWidth minus three margins.
     */
    private var usableWidth: Float = 0f

    var text: Array<String> = arrayOf("", "")
    var shadowPath: String = ""
    var textSize: Float = 0.22f
    var textColor: Int = R.color.spaceBarText
    var drawDivider: Boolean = true

    var textMrgLeft: Int = 0

    /**
     * Attributes are read only when inflated from XML; in that case shadowPathSB must be set, or
     * the non-null assertion throws.
     */
    init {
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.SpaceBarView).apply {
                getString(R.styleable.SpaceBarView_preText)?.let { text[0] = it }
                getString(R.styleable.SpaceBarView_posText)?.let { text[1] = it }
                textSize = getFloat(R.styleable.SpaceBarView_textSize, 0.22f)
                textMrgLeft = getDimensionPixelSize(R.styleable.SpaceBarView_textMarignLeft, 0)
                shadowPath = getString(R.styleable.SpaceBarView_shadowPathSB)!!
                drawDivider = getBoolean(R.styleable.SpaceBarView_drawDivider, true)
                recycle()
            }
        }
    }

    /**
     * Moves the thumb and the filled part to targetFraction of the track width, redrawing only if
     * the fraction changed, and always clears needsUpdate.
     */
    private fun updateFraction() {
        if (fraction != targetFraction) {
            fraction = targetFraction
            val targetRight = staticBack.rect.left +
                    (targetFraction * staticBack.rect.width())
            circle.setPosition(targetRight)
            variable.setRight(targetRight)
            invalidate()
        }
        needsUpdate = false
    }

    fun setValueListener(listener: ValueChangeListener?) {
        valueListener = listener
    }

    fun setMoveListener(moveListener: MoveListener) {
        this.moveListener = moveListener
    }

    // Copies the given min and max into the value range and returns the range
    fun mapValues(minMax: FloatArray): FloatArray = minMax.copyInto(range)

    @SuppressLint("DrawAllocation")

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewWidth != width) {
            viewWidth = width
            viewHeight = height
            val barHalfHeight = viewHeight * 0.04f
            val centerY = viewHeight * 0.70f
            // Example: width 1000 and margin 20 give a track from 20 to 960 and usableWidth 940; a
            // targetFraction of 0.5 puts the thumb centre at 20 + 470 = 490.
            usableWidth = (viewWidth - (textMrgLeft * 3f))
            // The thumb is placed at targetFraction below, so that is the value shown and reported.
            fraction = targetFraction

            textContent = TextBlock(
                context, text,
                viewHeight * textSize,
                textColor, textMrgLeft.toFloat(),
                viewHeight * 0.43f,
                false
            )

            if (drawDivider) {
                val dividerRect = RectF(
                    0f, 0f,
                    viewWidth.toFloat(),
                    1f
                )
                divider = RoundedRect(context, dividerRect, R.color.divider)
            }

            val staticRect = RectF(
                textMrgLeft.toFloat(),
                centerY - barHalfHeight,
                viewWidth - (textMrgLeft * 2f),
                centerY + barHalfHeight,
            )
            // The track's half height doubles as its corner radius, so its ends are fully round.
            staticBack = RoundedRect(context, staticRect, R.color.passiveButtons, barHalfHeight)

            val variableRect = RectF(
                textMrgLeft.toFloat(),
                centerY - barHalfHeight,
                textMrgLeft + usableWidth * targetFraction,
                centerY + barHalfHeight
            )
            variable = RoundedRect(context, variableRect, R.color.variableBar, barHalfHeight)

            // The radius is 0.132 of the view height: a height of 100 gives a thumb of radius 13.2
            // around y = 70, on a track 8 high.
            val thumbRadius = (viewHeight * 0.4f) * 0.33f
            val targetRight = textMrgLeft + usableWidth * targetFraction

            val thumbRect = RectF(
                targetRight - thumbRadius,
                centerY - thumbRadius,
                targetRight + thumbRadius,
                centerY + thumbRadius
            )

            circle = AnimatedCircle(
                this, thumbRect, thumbRect,
                barColors, shadowPath,
                floatArrayOf(0.500F, 0.5845F, 0.5211F, 0.5211F)
            )

            // Touches starting below this area's top begin a drag
            clickArea = RectF(0f, viewHeight * 0.35f, viewWidth.toFloat(), viewHeight.toFloat())
            touchEnabled = true
        }

        // A zero width means no layout has been built yet, so nothing is drawn; the thumb is drawn
        // last so it sits on top of both bars.
        if (viewWidth != 0) {
            if (drawDivider) divider.drawRect(canvas)
            textContent.draw(canvas)
            staticBack.drawRoundRect(canvas)
            variable.drawRoundRect(canvas)
            circle.draw(canvas)

            if (needsUpdate) updateFraction()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Events are still consumed while touch is disabled, so they do not pass to views behind.
        if (!touchEnabled || event == null) return true

        when (event.action and MotionEvent.ACTION_MASK) {
            // MOVE is handled like DOWN while dragState is 0, so a finger that slides down into
            // clickArea still starts a drag.
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                when (dragState) {
                    0 -> {
                        // Check if the touch is within the clickable area
                        val y = event.y
                        if (y >= clickArea.top) {
                            // Keep the thumb on the bar
                            val clampedX = when {
                                x >= staticBack.rect.right -> staticBack.rect.right
                                x <= staticBack.rect.left -> staticBack.rect.left
                                else -> x
                            }
                            // Example: with the track from 20 to 960, a touch at x = 1000 clamps
                            // to 960 and gives fraction 1.0; x = 490 gives 0.5.
                            fraction = (clampedX - staticBack.rect.left) / staticBack.rect.width()

                            circle.setPosition(clampedX)
                            variable.setRight(clampedX)

                            invalidate()
                            dragState += 1
                            moveListener?.onMove(fromFraction(fraction, range[0], range[1]))
                        }
                    }

                    // Once dragging, the vertical position is no longer checked, so the thumb
                    // follows the finger anywhere on screen.
                    1 -> {
                        // Keep the thumb on the bar
                        val clampedX = when {
                            x >= staticBack.rect.right -> staticBack.rect.right
                            x <= staticBack.rect.left -> staticBack.rect.left
                            else -> x
                        }

                        fraction = (clampedX - staticBack.rect.left) / staticBack.rect.width()

                        circle.setPosition(clampedX)
                        variable.setRight(clampedX)

                        moveListener?.onMove(fromFraction(fraction, range[0], range[1]))
                        invalidate()
                    }
                }
            }

            // This resets the drag and reports the final value to both listeners. Only the end of
            // a gesture, lifted or cancelled, notifies valueListener.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragState = 0
                moveListener?.onMove(fromFraction(fraction, range[0], range[1]))
                valueListener?.onValueChanged(fromFraction(fraction, range[0], range[1]))
            }
        }
        return true
    }

    fun setInitialValue(value: Float) {
        // Reads range, so mapValues has to be called first; e.g. range 0..100 and value 25 give
        // 0.25.
        targetFraction = toFraction(value, range[0], range[1])
    }

    // Conversions between a value in the range and a fraction of the bar
    private fun toFraction(value: Float, min: Float, max: Float) =
        (value - min) / (max - min)

    /**
     * Example: fraction 0.25 over range 10..50 gives 10 + 0.25 × 40 = 20.
     */
    private fun fromFraction(fraction: Float, min: Float, max: Float) =
        min + (fraction * (max - min))

    /**
     * Called once per gesture end, with the value mapped from the last fraction.
     */
    fun interface ValueChangeListener {
        fun onValueChanged(value: Float)
    }

    fun interface MoveListener {
        fun onMove(value: Float)
    }
}
