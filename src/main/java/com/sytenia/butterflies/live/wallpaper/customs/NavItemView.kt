/*
 * Draws one navigation row: a vector icon centred on marginLeft, a one-line label to its right,
 * and a ripple circle over the whole view. The layout attributes read in init supply the icon
 * resource, label and margin. The first onDraw, and any later onDraw after the width changes,
 * builds the icon bounds, TextBlock, click rectangle and FadingCircle from the current height and
 * sets ready. Touch handling reports a click to the listener only when a press both starts and
 * ends inside the view. startRipple reads the lateinit ripple and clickArea, so it needs onDraw to
 * have built them first.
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
import com.sytenia.butterflies.live.wallpaper.R
import app.drawing.FadingCircle
import app.drawing.TextBlock

/**
 * A navigation item showing an icon and a text, with a ripple on touch.
 *
 */

class NavItemView @JvmOverloads constructor(c: Context, set: AttributeSet? = null,
                       defStyleAttr: Int = 0): View(c, set, defStyleAttr) {

	private lateinit var textDraw : TextBlock  // text for this tile
	private lateinit var icon : VectorDrawableCompat     // icon for this tile
	private lateinit var clickArea : RectF // size of clickable area in px
	private var pressed = false  // is the press on this tile active?
	private lateinit var ripple : FadingCircle
	/**
	 * Width of the last layout built in onDraw; a different width triggers a rebuild, and 0 means
	 * nothing is built yet.
	 */
	private var lastWidth = 0
	/**
	 * Keeps onTouchEvent from reading clickArea before onDraw has created it.
	 */
	private var ready = false
	private var viewHeight = 0; private var listener: ClickListener? = null
	var marginLeft = 0; var iconRes = 0
	/**
	 * Both scales are taken from the height, so a 100 px tall view gets a 40 px icon and 26 px
	 * text.
	 */
	private var iconScale = 0.40f // height as multiple of view height
	private var textScale = 0.26f // height as multiple of view height
	private var textColor = R.color.navItemText
	var text = ""

	interface ClickListener {
		fun onClick()
		fun onRippleFinished()
	}

	/**
	 * A missing text attribute keeps "".
	 */
	init {
		if (set != null) {
			context.obtainStyledAttributes(set, R.styleable.NavItemView).apply {
				iconRes = getResourceId(R.styleable.NavItemView_navIcon, 0)
				getString(R.styleable.NavItemView_textLabel).let { if (it != null) text = it }
				marginLeft = getDimensionPixelSize(R.styleable.NavItemView_marginLeft, 0)
				recycle()
			}
		}
	}

	fun setClickListener(listener: ClickListener?) {
		this.listener = listener
	}
	fun setListener(listener: ClickListener?) = setClickListener(listener)

	fun startRipple() {
		ripple.setCenter(clickArea.centerX(), clickArea.centerY()); ripple.isVisible = true; invalidate()
	}
	fun isRippling() = ripple.isVisible

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		if (lastWidth != width) {
			lastWidth = width;  viewHeight = height
			// The icon is reloaded on every width change, and the !! makes a failed lookup throw
			// here.
			icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
			val newIconHeight = viewHeight * iconScale // choose icon height
			// icon bounds are set by center and half width, half height
			val newIconWidth = icon.intrinsicWidth * newIconHeight / icon.intrinsicHeight
			// Centres the icon on x = marginLeft and mid-height; with marginLeft 60, width 40 and
			// height 100 the bounds are (40, 30, 80, 70).
			icon.setBounds((marginLeft - (0.5f * newIconWidth)).toInt(),
					(viewHeight * 0.5f - (0.5f * newIconHeight)).toInt(),
					(marginLeft + (0.5f * newIconWidth)).toInt(),
					(viewHeight * 0.5f + (0.5f * newIconHeight)).toInt())
			// The text starts at the icon width plus 1.25 times marginLeft, so 40 + 75 = 115 px in
			// the example, at half the height.
			textDraw = TextBlock(context, arrayOf(text), viewHeight * textScale,
					textColor, newIconWidth + (marginLeft * 1.25f), viewHeight * 0.5f, false)
			clickArea = RectF(0f, 0f, lastWidth.toFloat(), viewHeight.toFloat())
			ripple = FadingCircle(context, clickArea, R.color.rippleNeutral, 0f, 0f)
			ready = true
		}
		// When the first draw sees width 0, nothing has been built and the lateinit fields are
		// still empty, so drawing is skipped.
		if (lastWidth != 0) {
			textDraw.draw(canvas)
			icon.draw(canvas)
			// Drawn last so the ripple lies over the text and icon; its completion callback is
			// passed on to the listener.
			ripple.draw(canvas, this) {
				listener?.onRippleFinished()
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		if (ready && event != null) {
			when (event.action and MotionEvent.ACTION_MASK) {
				// Only a down inside clickArea arms the press.
				MotionEvent.ACTION_DOWN -> if (clickArea.contains(event.x, event.y)) pressed = true
				// Releasing outside the area clears the press without a click, and an up with no
				// armed down is ignored.
				MotionEvent.ACTION_UP -> if (pressed) {
					if (clickArea.contains(event.x, event.y)) {
						listener?.onClick()
					}
					pressed = false
				}
				MotionEvent.ACTION_CANCEL -> pressed = false
			}
		}
		// Returning true even before ready keeps this view receiving the rest of each gesture.
		return true
	}
}
