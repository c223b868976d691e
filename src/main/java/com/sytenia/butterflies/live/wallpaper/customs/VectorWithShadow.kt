/*
 * Draws a vector icon centred in the view, optionally with a blurred copy of it behind as a
 * shadow. onDraw sizes the icon and, when shadows are on, renders the icon into a BlurOverlay's
 * canvas. It then starts the blur over a rectangle shrunk and shifted by the shadow distances, and
 * draws the overlay before the icon. The shadow distances are fractions of the view size. All of
 * this is built in onDraw when the width changes, so attribute changes take effect only on a
 * rebuild.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.drawing.BlurOverlay
import com.sytenia.butterflies.live.wallpaper.R

class VectorWithShadow @JvmOverloads constructor(c: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : View(c, set, defStyleAttr) {

    private var cachedWidth = 0
    private var cachedHeight = 0
    private lateinit var shadow: BlurOverlay
    private var icon: VectorDrawableCompat? = null
    /**
     * When true, each rebuild also creates a BlurOverlay, which onDraw then draws under the icon.
     */
    var useShadow = true
    var shadowLength = 0f // от иконки вниз
    var shadowDistanceVertical = 0.1f // от иконки вниз
    var shadowDistanceHorizontal = 0.01f // +влево/-вправо
    var shadowTransparency = 0.4f
    /**
     * Resource id of the vector icon; it must point to a drawable that VectorDrawableCompat can
     * load, or the build in onDraw throws.
     */
    var iconRes = 0
    /**
     * Example: on a 100 px tall view, 0.7 gives an icon 70 px tall.
     */
    var sizeInside = 0.7f // size vs parentHeight

    init {
        if (set != null) {
            val array = context.obtainStyledAttributes(set, R.styleable.VectorWithShadow)
            useShadow = array.getBoolean(R.styleable.VectorWithShadow_useShadow, true)
            iconRes = array.getResourceId(R.styleable.VectorWithShadow_iconRes, iconRes)
            shadowLength = array.getFloat(R.styleable.VectorWithShadow_shadowLength, shadowLength)
            sizeInside = array.getFloat(R.styleable.VectorWithShadow_sizeInside, sizeInside)
            shadowDistanceVertical = array.getFloat(R.styleable.VectorWithShadow_shadowDistanceVertical, shadowDistanceVertical)
            shadowDistanceHorizontal = array.getFloat(R.styleable.VectorWithShadow_shadowDistanceHorizontal, shadowDistanceHorizontal)
            shadowTransparency = array.getFloat(R.styleable.VectorWithShadow_shadowTransparency, shadowTransparency)
            array.recycle()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilt on a width change, or when useShadow was turned on with no shadow built yet.
        // Other changes to useShadow or iconRes take effect only then.
        if (cachedWidth != width || (width != 0 && useShadow && !::shadow.isInitialized)) {

            cachedWidth = width
            cachedHeight = height

            var rectIcon = RectF(0f, 0f, cachedWidth.toFloat(), cachedHeight.toFloat())

            if (useShadow) {
                var rectShadow = RectF(0f, 0f, cachedWidth.toFloat(), cachedHeight.toFloat())

                if (shadowDistanceVertical > shadowLength) {
                    rectIcon.offset(0f, -shadowLength * cachedHeight)
                    // Half the excess of vertical distance over length: height 100, distance 0.1,
                    // length 0 gives t = 5, so rectShadow shrinks to 5..95 and then moves down to
                    // 10..100.
                    val t = (shadowDistanceVertical - shadowLength) * cachedHeight * 0.5f
                    rectShadow.top += t
                    rectShadow.bottom -= t
                    rectShadow.offset(0f, t)

                } else {
                    rectIcon.offset(0f, -shadowDistanceVertical * cachedHeight)
                }

                // Example: width 200 and 0.01 give t = 1, so rectShadow shrinks to 1..199 and then
                // shifts to 2..200; negative values widen it and shift it the other way.
                val t = shadowDistanceHorizontal * cachedWidth * 0.5f
                rectShadow.left += t
                rectShadow.right -= t
                rectShadow.offset(t, 0f)

                // The !! throws when create returns null for iconRes.
                icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!

                var side = rectIcon.height() * sizeInside
                // Width follows the icon's aspect ratio: an intrinsic size of 48×24 with side 70
                // gives 140, and on a 200×100 view the bounds are 30,15 to 170,85.
                var iconWidth = icon!!.intrinsicWidth * side / icon!!.intrinsicHeight

                icon?.setBounds(
                    (cachedWidth * 0.5f - iconWidth * 0.5f).toInt(),
                    (cachedHeight * 0.5f - side * 0.5f).toInt(),
                    (cachedWidth * 0.5f + iconWidth * 0.5f).toInt(),
                    (cachedHeight * 0.5f + side * 0.5f).toInt()
                )

                shadow = BlurOverlay(this, shadowTransparency, cachedWidth, cachedHeight)
                // The icon is drawn into the overlay's own canvas before startBlur, so the blur
                // works on the icon's pixels inside rectShadow.
                icon?.draw(shadow.canvas)
                shadow.startBlur(rectShadow)

                side = rectIcon.height() * sizeInside
                iconWidth = icon!!.intrinsicWidth * side / icon!!.intrinsicHeight
                icon?.setBounds(
                    (cachedWidth * 0.5f - iconWidth * 0.5f).toInt(),
                    (cachedHeight * 0.5f - side * 0.5f).toInt(),
                    (cachedWidth * 0.5f + iconWidth * 0.5f).toInt(),
                    (cachedHeight * 0.5f + side * 0.5f).toInt()
                )

            } else {
                icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
                // Without a shadow the icon side comes straight from the full view height.
                val side = cachedHeight * sizeInside
                val iconWidth = icon!!.intrinsicWidth * side / icon!!.intrinsicHeight
                icon?.setBounds(
                    (cachedWidth * 0.5f - iconWidth * 0.5f).toInt(),
                    (cachedHeight * 0.5f - side * 0.5f).toInt(),
                    (cachedWidth * 0.5f + iconWidth * 0.5f).toInt(),
                    (cachedHeight * 0.5f + side * 0.5f).toInt()
                )
            }

        }

        // When width is still 0, nothing has been built and shadow is uninitialised, so nothing is
        // drawn.
        if (cachedWidth == 0) {
            return
        }

        // The shadow is drawn first so that the icon covers it.
        if (useShadow) {
            shadow.draw(canvas)
        }

        icon?.draw(canvas)
    }
}
