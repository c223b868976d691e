/*
 * Draws a vector image centered in the view with an optional tint, plus a ripple over the whole
 * view that callers start themselves. Image and tint changes only set dirty flags and invalidate.
 * onDraw rebuilds the drawable and reapplies the tint on the next frame, and rebuilds the layout
 * and ripple whenever the width changes. Taps inside the view become onClick, and the end of a
 * ripple becomes onRippleFinished on the listener.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.sytenia.butterflies.live.wallpaper.R
import app.drawing.FadingCircle
import androidx.core.content.res.ResourcesCompat

class ImageButtonView @JvmOverloads constructor(
    c: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(c, attrs, defStyleAttr) {
    private var vectorDrawable: VectorDrawableCompat? = null

    /**
     * Resolves the color resource without a theme and marks the tint for the next draw. tinted
     * stays true, so drawables built later get the tint as well.
     */
    fun updateTint(@ColorRes colorRes: Int) {
        tintColor = ResourcesCompat.getColor(context.resources, colorRes, null)
        tintDirty = true
        tinted = true
        invalidate()
    }

    private fun applyTint() {
        tintDirty = false
        vectorDrawable?.setTint(tintColor)
        invalidate()
    }

    fun updateImageRes(@DrawableRes drawableRes: Int) {
        imageResDirty = true
        imageRes = drawableRes
        invalidate()
    }

    /**
     * Image height is sizeInside of the view height, and the width keeps the drawable's aspect
     * ratio. A 200x100 view with sizeInside 0.6 and a 24x48 drawable gives 60 by 30, bounds
     * (85,20,115,80). With the default sizeInside 0 the bounds have zero height.
     */
    private fun updateDrawable() {
        imageResDirty = false
        // A fresh drawable has no tint, so a tint given before is applied to it again.
        tintDirty = tinted
        vectorDrawable = VectorDrawableCompat.create(
            context.resources, imageRes, null
        )!!
        val sizeY = cachedHeight * sizeInside
        val imageWidth = vectorDrawable!!.intrinsicWidth * sizeY / vectorDrawable!!.intrinsicHeight
        vectorDrawable!!.setBounds(
            (cachedWidth * 0.5f - imageWidth * 0.5f).toInt(),
            (cachedHeight * 0.5f - sizeY * 0.5f).toInt(),
            (cachedWidth * 0.5f + imageWidth * 0.5f).toInt(),
            (cachedHeight * 0.5f + sizeY * 0.5f).toInt()
        )
    }

    /**
     * Reads clickArea and ripple from the first layout. Touches never start the ripple; callers
     * do.
     */
    fun startRipple() {
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.isVisible = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cachedWidth != width) {
            cachedWidth = width
            cachedHeight = height
            // imageRes 0 means no image; updateDrawable reads the new cached size, so it must
            // follow their assignment.
            if (imageRes != 0) {
                updateDrawable()
            }
            clickArea = RectF(0f, 0f, cachedWidth.toFloat(), cachedHeight.toFloat())
            ripple = FadingCircle(
                context, clickArea, R.color.rippleNeutral, 0f,
                0f
            )
            ready = true
        }
        if (cachedWidth != 0) {
            // The drawable is rebuilt before the tint step because rebuilding sets tintDirty again
            // from tinted.
            if (imageResDirty) {
                updateDrawable()
            }
            if (tintDirty) {
                applyTint()
            }
            vectorDrawable?.draw(canvas)
            ripple.draw(canvas, this) {
                listener?.onRippleFinished()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (ready && event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                // Presses are ignored while a ripple plays.
                MotionEvent.ACTION_DOWN -> if (!ripple.isVisible && clickArea.contains(
                        event.x,
                        event.y
                    )
                ) {
                    pressed = true
                }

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

    fun playRipple() = startRipple()

    val isRippling: Boolean get() = isRippleActive()

    fun isRippleActive(): Boolean {
        return ripple.isVisible
    }

    fun registerListener(listener: ImageButtonListener?) {
        this.listener = listener
    }

    fun setListener(listener: ImageButtonListener?) = registerListener(listener)

    interface ImageButtonListener {
        fun onClick()
        fun onRippleFinished()
    }

    //Style
    @DrawableRes
    var imageRes: Int = 0

    //fraction of clickable area that may contain the image
    var sizeInside: Float = 0f

    /**
     * Assigning this directly does not mark the tint dirty; updateTint does.
     */
    @ColorInt
    var tintColor:Int = 0

    private var cachedWidth = 0
    private var cachedHeight = 0
    /**
     * These flags defer drawable creation and tinting to onDraw, where the layout size is known.
     */
    private var imageResDirty = false
    private var tintDirty = false
    private var tinted = false
    private lateinit var ripple: FadingCircle
    private var pressed = false
    private lateinit var clickArea: RectF
    /**
     * True after the first layout; touches are ignored before.
     */
    private var ready = false
    private var listener: ImageButtonListener? = null

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.imageButtonView)

            // 0 when the attribute is absent, which leaves the view without an image.
            imageRes = ta.getResourceId(R.styleable.imageButtonView_image, 0)
            sizeInside = ta.getFloat(R.styleable.imageButtonView_sizeInside, 0f)
            ta.recycle()
        }
    }
}
