/*
 * Draws a custom toggle button: a rounded gradient rectangle with centered text, an optional
 * blurred drop shadow shown only while active, and a ripple that plays when the state changes. All
 * geometry and drawing helpers are built lazily inside onDraw whenever the view width differs from
 * the cached width. So the lateinit helpers and clickArea exist only after the first draw with a
 * nonzero width. Taps become onClick on the listener, and the caller then switches the look with
 * setStateOn or setStateOff. setStateOn leaves the active colors to the end of the ripple, which
 * also reports onRippleFinished.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import com.sytenia.butterflies.live.wallpaper.R
import app.drawing.BlurOverlay
import app.drawing.FadingCircle
import app.drawing.GradientRect
import app.drawing.TextBlock

class GenericView @JvmOverloads constructor(
    c: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {
    /**
     * Callbacks for a tap that both starts and ends inside the button rect, and for the end of a
     * ripple; the Boolean is the value last passed to setStateOn.
     */
    interface GenericViewListener {
        fun onClick()

        fun onRippleFinished(state: Boolean)
    }

    /**
     * When true, an active button still accepts presses and setStateOn, and the end of the ripple
     * leaves its colors untouched.
     */
    var noColorAnimation = false
    var useMarkedText = false //use markedText color for the passive text
    /**
     * Picks active or passive fill and text colors whenever the helpers are built; set from XML
     * and by setStateOn and setStateOff.
     */
    var active = false
    var horizontalGradient = false
    /**
     * Corner radius as a fraction of the button height after the shadow inset, e.g. a 60 px high
     * button with 0.5 gets 30 px.
     */
    var radius = 0f
    /**
     * Width of the last layout pass; 0 means nothing is built yet. onDraw rebuilds only when the
     * width differs, so a change of height alone keeps the old geometry.
     */
    private var cachedWidth = 0
    private var cachedHeight = 0
    private var stateOn :Boolean = false
    private var pressed = false
    /**
     * Set once onDraw has built the helpers; touches are ignored until then.
     */
    var laidOut = false
    private var listener: GenericViewListener? = null
    private lateinit var shadow: BlurOverlay
    private lateinit var imgBack: GradientRect
    private var textBlock: TextBlock? = null
    private lateinit var clickArea: RectF
    private lateinit var ripple: FadingCircle
    private var cornerRadius = 0f
    /**
     * Color resource ids given to GradientRect as two gradient stops. Both passive entries hold
     * the same id, so the passive fill is flat; init overwrites them from the passiveColor
     * attribute.
     */
    private val passiveColors = intArrayOf(R.color.passiveButtons, R.color.passiveButtons)
    private val activeColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)

    //Style
    @ColorRes
    var passiveColor: Int = R.color.passiveButtons

    @ColorRes
    var textColorPassive: Int = R.color.passiveText

    @ColorRes
    var textColorActive: Int = R.color.brightColor

    @ColorRes
    var markedText: Int = R.color.markedText
    var useShadow = true
    var text = ""
    /**
     * Shadow sizes are fractions: shadowLength and the vertical distance of the height, the
     * horizontal distance of the width.
     */
    var shadowLength = 0.2f
    var shadowDistanceVertical = 0.05f
    var shadowDistanceHorizontal = 0.03f
    var shadowTransparency = 0.4f
    /**
     * Text height as a fraction of the view height.
     */
    var textSize = 0.22f

    fun registerListener(listener: GenericViewListener?) {
        this.listener = listener
    }

    fun setListener(listener: GenericViewListener?) = registerListener(listener)

    /**
     * Reads ripple, which exists only after the first layout in onDraw.
     */
    fun isRippleActive(): Boolean {
        return ripple.isVisible
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cachedWidth != width) {
            cachedWidth = width
            cachedHeight = height
            val rect = RectF(0f, 0f, cachedWidth.toFloat(), cachedHeight.toFloat())
            if (useShadow) {
                //reduce position and size by the shadow length
                rect.inset(shadowLength * rect.height(), shadowLength * rect.height())
                // With a 200x100 view and shadowLength 0.2 the inset is 20 px on every side,
                // giving (20,20,180,80); this unshifted copy is where the shadow shape is painted.
                val gradientRectCopy = RectF(rect)
                //area available for the blurred shadow
                val usedAreaForBlur = RectF(0f, 0f, cachedWidth.toFloat(), cachedHeight.toFloat())
                // The button is lifted by the vertical distance, capped at shadowLength. At 0.05
                // against 0.2 it rises 5 px in a 100 px view. At 0.3 it rises only 20 px, and the
                // blur area gets top 10 and bottom 100: 5 px in from each edge, then shifted down
                // 5.
                if (shadowDistanceVertical > shadowLength) {
                    //move item up
                    rect.offset(0f, -shadowLength * cachedHeight)
                    //remove blurring by blurred overflow until edge is reached
                    val easedDelta =
                        (shadowDistanceVertical - shadowLength) * cachedHeight * 0.5f
                    //move top edge down
                    usedAreaForBlur.top += easedDelta
                    usedAreaForBlur.bottom -= easedDelta
                    usedAreaForBlur.offset(0f, easedDelta)
                } else {
                    //move item up
                    rect.offset(0f, -shadowDistanceVertical * cachedHeight)
                    //available above to blur shadow -> blur gets limited
                }
                // Only the blur area moves sideways, and the button does not. With width 200 and
                // 0.03 the half delta is 3, so left ends at 6 while right returns to 200.
                val easedDeltaHorizontal = shadowDistanceHorizontal * cachedWidth * 0.5f
                //move sides by blurring
                usedAreaForBlur.left += easedDeltaHorizontal
                usedAreaForBlur.right -= easedDeltaHorizontal
                usedAreaForBlur.offset(easedDeltaHorizontal, 0f)

                cornerRadius = rect.height()*radius
                // The shadow is painted into the blur canvas with the active colors at the
                // unshifted position and blurred. Only then is the button rect lifted and
                // recolored for the current state.
                imgBack =
                    GradientRect(context, RectF(gradientRectCopy), activeColors, horizontalGradient, cornerRadius )
                shadow =
                    BlurOverlay(this, shadowTransparency, cachedWidth, cachedHeight)
                imgBack.drawRoundRect(shadow.canvas)
                shadow.startBlur(usedAreaForBlur)
                imgBack.rect.set(rect)
                imgBack.setColors(if (active) activeColors else passiveColors)
            } else {
                cornerRadius = rect.height()*radius
                imgBack =
                    GradientRect(context, RectF(rect), if (active) activeColors else passiveColors, horizontalGradient, cornerRadius )
            }

            // A copy of the final button rect, so the shadow margin does not react to touch.
            clickArea = RectF(imgBack.rect)
            // Active text color wins; useMarkedText matters only while passive.
            val textColor = if (active) textColorActive else if (useMarkedText) markedText else textColorPassive
            // Text is centered horizontally on the view and vertically on the lifted button rect.
            textBlock = TextBlock(
                context,
                arrayOf(text),
                cachedHeight * textSize, textColor, cachedWidth * 0.5f, rect.centerY()
            )
            ripple = FadingCircle(
                context, imgBack.rect, R.color.rippleNeutral,
                cornerRadius, cornerRadius
            )
            laidOut = true
        }

        // Drawing is skipped until a nonzero width has produced the helpers.
        if (cachedWidth != 0) {
            // The shadow is drawn first so the button covers it.
            if (useShadow && active) {
                shadow.draw(canvas)
            }
            imgBack.drawRoundRect(canvas)
            textBlock?.draw(canvas)
            // Runs when the ripple ends. It reports the state last given to setStateOn. A button
            // switched off since then keeps its passive colors.
            ripple.draw(canvas, this) {
                // With noColorAnimation the colors are left as they are here.
                if (!noColorAnimation && active) {
                    imgBack.setColors(activeColors)
                    textBlock?.setColor(textColorActive)
                    active = true
                }
                listener?.onRippleFinished(stateOn)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (laidOut && event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                // A press starts only inside clickArea while no ripple plays and the button is
                // passive, unless noColorAnimation allows pressing an active one.
                MotionEvent.ACTION_DOWN -> if (!ripple.isVisible &&
                    (!active || noColorAnimation) && clickArea.contains(
                        event.x,
                        event.y
                    )
                ) {
                    pressed = true
                }

                // onClick fires only if the press began inside and the finger lifts inside; any
                // other UP just clears the press.
                MotionEvent.ACTION_UP -> if (pressed && clickArea.contains(
                        event.x,
                        event.y
                    )
                ) {
                    listener?.onClick()
                    pressed = false
                } else pressed = false

                MotionEvent.ACTION_CANCEL -> pressed = false
            }
        }
        // Returns true for every event, so the view keeps receiving the gesture up to its UP.
        return true
    }

    /**
     * Equal text does nothing. Before layout cachedHeight is 0, so the text size is 0 until onDraw
     * rebuilds the block at the real size.
     */
    fun setButtonText(txt: String) {
        if (text != txt) {
            text = txt
            textBlock = TextBlock(
                context,
                arrayOf(text),
                cachedHeight * textSize,
                (if (active) textColorActive else if (useMarkedText) markedText else textColorPassive),
                cachedWidth * 0.5f,
                if (this::imgBack.isInitialized) (imgBack.rect.centerY()) else ((cachedHeight.toFloat() * 0.5f))
            )
            invalidate()
        }
    }

    /**
     * Switches to passive colors at once. With animate the ripple also plays, even on an already
     * passive button; without it a passive button is left alone. Reads imgBack, clickArea and
     * ripple from layout.
     */
    fun setStateOff(animate: Boolean = false) {
        if (active || animate) {
            active = false
            imgBack.setColors(passiveColors)
            textBlock?.setColor(if (useMarkedText) markedText else textColorPassive)
            if (animate) {
                ripple.setCenter(clickArea.centerX(), clickArea.centerY())
                ripple.isVisible = true
            }
            invalidate()
        }
    }

    /**
     * activate button and start the ripple from the center of the click area
     */
    fun setStateOn(state: Boolean) {
        // Ignored when already active unless noColorAnimation is set. No colors change here; the
        // ripple end in onDraw applies them and reports the state.
        if (!active || noColorAnimation) {
            stateOn = state
            active = true
            ripple.setCenter(clickArea.centerX(), clickArea.centerY())
            ripple.isVisible = true
            invalidate()
        }
    }

    /**
     * Placed after all property initializers, so passiveColors exists when its entries are
     * overwritten; the attribute defaults match the property defaults.
     */
    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.genericView)
            // A missing text attribute keeps the empty default text.
            text = ta.getString(R.styleable.genericView_textLabel) ?: text
            active = ta.getBoolean(R.styleable.genericView_active, false)
            useMarkedText =
                ta.getBoolean(R.styleable.genericView_useMarkedText, false)
            useShadow = ta.getBoolean(R.styleable.genericView_useShadow, true)
            noColorAnimation =
                ta.getBoolean(R.styleable.genericView_noColorAnimation, false)
            radius = ta.getFloat(R.styleable.genericView_radius, 0f)
            textSize =
                ta.getFloat(R.styleable.genericView_textSize, 0.22f)
            shadowLength =
                ta.getFloat(R.styleable.genericView_shadowLength, 0.2f)
            shadowDistanceVertical =
                ta.getFloat(R.styleable.genericView_shadowDistanceVertical, 0.05f)
            shadowDistanceHorizontal =
                ta.getFloat(R.styleable.genericView_shadowDistanceHorizontal, 0.03f)
            shadowTransparency =
                ta.getFloat(R.styleable.genericView_shadowTransparency, 0.4f)
            horizontalGradient =
                ta.getBoolean(R.styleable.genericView_horizontalGradient, false)
            passiveColor =
                ta.getResourceId(R.styleable.genericView_passiveColor, passiveColor)
            passiveColors[0] = passiveColor
            passiveColors[1] = passiveColor
            ta.recycle()
        }
    }
}
