/*
 * Draws a labelled toggle switch: one or two lines of text on the left, an optional one-pixel
 * divider along the top, and a rounded track on the right with a knob that slides between an on
 * and an off position. Its geometry is built inside onDraw whenever the width differs from the
 * last one seen, and touch input is ignored until that happens. A completed tap inside the click
 * area flips checked, sends the knob to the other position, writes the new value to a preference
 * and calls the toggle listener. The sync helpers run from onDraw and animate the knob toward the
 * stored preference value.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sytenia.butterflies.live.wallpaper.R
import app.drawing.AnimatedCircle
import app.drawing.RoundedRect
import app.drawing.TextBlock
import app.wallpaper.AppConfig

class CheckBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    var checked = false

    private lateinit var divider: RoundedRect

    private var lastWidth = 0
    private var lastHeight = 0

    private var pressed = false
    private var laidOut = false
    private lateinit var clickArea: RectF

    private lateinit var textDraw: TextBlock
    private lateinit var circle: AnimatedCircle
    private lateinit var circleOnRect: RectF
    private lateinit var circleOffRect: RectF
    private lateinit var circleBack: RoundedRect

    /**
     * Colour resource ids for the knob: the first pair is used while checked, the second
     * otherwise.
     */
    private val checkedColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)
    private val uncheckedColors = intArrayOf(R.color.pscc, R.color.pscc)

    private val passiveColor = R.color.passiveButtons

    private var boolPrefSyncPending = false
    private var indexedBoolPrefSyncPending = false
    private var toggleListener: OnToggleListener? = null

    var blockState = false
    var text = arrayOf("", "")
    var shadowPath = ""
    /**
     * Text size as a fraction of the view height, so 0.22 on a 100 px tall view gives 22 px.
     */
    var textSize = 0.22f
    var textColor = R.color.checkBoxText

    var textMrgLeft = 0

    var drawDivider = true

    var boolPref: AppConfig.BoolPref? = null
        set(value) {
            field = value

            value?.let {
                checked = it.getValue()
            }
        }

    var indexedBoolPref: AppConfig.IndexedBoolPref? = null
        set(value) {
            field = value
            if (value != null) {
                checked = value.getValue(myId)
            }
        }

    var myId = 0

    init {
        attrs?.let {
            val typed = context.obtainStyledAttributes(it, R.styleable.CheckBoxView)
            typed.getString(R.styleable.CheckBoxView_textLine1)?.let { s ->
                text[0] = s
            }
            typed.getString(R.styleable.CheckBoxView_textLine2)?.let { s ->
                text[1] = s
            }
            checked = typed.getBoolean(R.styleable.CheckBoxView_checked, false)
            textSize = typed.getFloat(R.styleable.CheckBoxView_textSize, 0.22f)
            textMrgLeft = typed.getDimensionPixelSize(R.styleable.CheckBoxView_textMarginLeft, 0)
            // shadowPath must be present whenever the view is inflated with attributes; a null string
            // throws here.
            shadowPath = typed.getString(R.styleable.CheckBoxView_shadowPath)!!
            drawDivider = typed.getBoolean(R.styleable.CheckBoxView_drawDivider, true)
            typed.recycle()
        }
    }

    // Moves the knob to match the stored value
    private fun syncBoolPref() {
        val box = boolPref!!

        if (checked != box.getValue()) {
            // The knob heads for the rect opposite its current state before checked takes the
            // stored value. The shadow is hidden at once only when the switch turns off.
            circle.target.set(if (checked) circleOffRect else circleOnRect)
            circle.isAnimating = true
            checked = box.getValue()
            if (!checked) {
                circle.shadowVisible = false
            }
            invalidate()
        }

        boolPrefSyncPending = false
    }

    private fun syncIndexedBoolPref() {
        val box = indexedBoolPref!!
        // Resets the entry for myId before reading it, so the comparison below uses the value
        // after the reset.
        box.resetValue(myId)

        if (checked != box.getValue(myId)) {
            circle.target.set(if (checked) circleOffRect else circleOnRect)
            circle.isAnimating = true
            checked = box.getValue(myId)
            if (!checked) {
                circle.shadowVisible = false
            }
            invalidate()
        }

        indexedBoolPrefSyncPending = false
    }

    fun setToggleListener(listener: OnToggleListener?) {
        toggleListener = listener
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Layout is rebuilt only when the width changes; a change in height alone keeps the old
        // geometry.
        if (lastWidth != width) {
            lastWidth = width
            lastHeight = height

            val txt = if (text[1] != "") text else arrayOf(text[0])
            textDraw = TextBlock(context, txt, lastHeight * textSize, textColor, textMrgLeft.toFloat(), lastHeight * 0.5f, false)

            if (drawDivider) {
                val r = RectF(0f, 0f, lastWidth.toFloat(), 1f)
                divider = RoundedRect(context, r, R.color.divider)
            }

            // The track ends textMrgLeft from the right edge and is 0.7 × height wide and 0.4 ×
            // height tall. On a 500 × 100 view with textMrgLeft 20 it spans x 410–480 and y 30–70,
            // with corner radius 20.
            val r = RectF(lastWidth - textMrgLeft - lastHeight * 0.7f, lastHeight * 0.3f, (lastWidth - textMrgLeft).toFloat(), lastHeight * 0.7f)
            circleBack = RoundedRect(context, r, passiveColor, lastHeight * 0.2f)

            // In that example the knob radius is 40 × 0.33 = 13.2, and the on and off centres sit
            // 0.22 of the track width either side of its centre, at 460.4 and 429.6.
            val radius = circleBack.rect.height() * 0.33f

            val onCenterX = circleBack.rect.centerX() + circleBack.rect.width() * 0.22f
            val offCenterX = circleBack.rect.centerX() - circleBack.rect.width() * 0.22f

            circleOnRect = RectF(
                onCenterX - radius,
                lastHeight * 0.5f - radius,
                onCenterX + radius,
                lastHeight * 0.5f + radius
            )

            circleOffRect = RectF(
                offCenterX - radius,
                lastHeight * 0.5f - radius,
                offCenterX + radius,
                lastHeight * 0.5f + radius
            )

            // The circle gets copies, so circleOnRect and circleOffRect are not the same objects
            // as the rects handed to AnimatedCircle.
            val onRect = RectF()
            onRect.set(circleOnRect)
            val offRect = RectF()
            offRect.set(circleOffRect)
            val target = if (checked) onRect else offRect
            val colors = if (checked) checkedColors else uncheckedColors

            circle = AnimatedCircle(this, target, onRect, colors, shadowPath, floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f))

            circle.shadowVisible = checked

            // The click area starts half a track width left of the track (375 in the example) and
            // runs to the right edge over the full height.
            val x = circleBack.rect.left - circleBack.rect.width() * 0.5f

            clickArea = RectF(x, 0f, lastWidth.toFloat(), lastHeight.toFloat())

            laidOut = true
        }

        if (lastWidth != 0) {
            if (drawDivider) divider.drawRect(canvas)

            textDraw.draw(canvas)

            circleBack.drawRoundRect(canvas)

            // The block sets the knob colours from checked and shows the shadow only in the
            // checked state.
            circle.animate(this) {
                if (checked) {
                    circle.setColors(checkedColors)
                    circle.shadowVisible = true
                } else {
                    circle.setColors(uncheckedColors)
                }
            }

            circle.draw(canvas)

            if (boolPrefSyncPending) syncBoolPref()
            if (indexedBoolPrefSyncPending) syncIndexedBoolPref()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Events before the first layout are skipped, because clickArea and circle do not exist
        // yet.
        if (laidOut && event != null) {
            when (event.action.and(MotionEvent.ACTION_MASK)) {
                MotionEvent.ACTION_DOWN -> {
                    // A press is refused while blockState is set or the knob is still moving.
                    if (!blockState && !circle.isAnimating) {
                        if (clickArea.contains(event.x, event.y)) {
                            pressed = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        // A toggle needs both the down and the up inside clickArea; an up anywhere
                        // else only clears pressed.
                        if (clickArea.contains(event.x, event.y)) {
                            circle.target.set(if (checked) circleOffRect else circleOnRect)
                            circle.isAnimating = true
                            checked = !checked
                            if (!checked) {
                                circle.shadowVisible = false
                            }

                            // indexedBoolPref is written when boolPref is null.
                            boolPref?.setValue(checked)
                                ?: indexedBoolPref?.setValue(checked, myId)

                            toggleListener?.onToggle()

                            invalidate()
                        }
                        pressed = false
                    }
                }
                MotionEvent.ACTION_CANCEL -> pressed = false
            }
        }

        // Every event is consumed, even when nothing is done with it.
        return true
    }

    fun interface OnToggleListener {
        fun onToggle()
    }
}
