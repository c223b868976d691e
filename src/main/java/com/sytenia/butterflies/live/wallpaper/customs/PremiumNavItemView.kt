/*
 * Shows a navigation row like NavItemView but adds two lines of smaller sub text and a 1 px
 * divider along the top edge. All sizes and positions come from the height, and onDraw rebuilds
 * them whenever the width changes. updateTexts lets callers replace the label and sub text at
 * runtime; it reuses viewHeight and iconWidth from the last layout. Before the first layout those
 * are 0, so any text blocks it builds then are replaced once onDraw runs. Touch and ripple
 * handling work the same as in NavItemView: startRipple needs a completed onDraw, and a click
 * needs a press that starts and ends inside the view.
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
import app.drawing.RoundedRect
import app.drawing.TextBlock

/**
 * A navigation item showing an icon, a text and two lines of sub text above a divider,
 * with a ripple on touch.
 *
 */

class PremiumNavItemView @JvmOverloads constructor(c: Context, set: AttributeSet? = null,
                       defStyleAttr: Int = 0): View(c, set, defStyleAttr) {

	/**
	 * Nullable rather than lateinit so updateTexts can run, and onDraw can skip drawing them,
	 * before any layout exists.
	 */
	private var textDraw : TextBlock? = null  // text for this tile
	private var subTextDraw : TextBlock? = null
	private lateinit var icon : VectorDrawableCompat     // icon for this tile
	private lateinit var clickArea : RectF // size of clickable area in px
	private lateinit var divider: RoundedRect
	private var pressed = false  // is the press on this tile active?
	private lateinit var ripple : FadingCircle
	private var lastWidth = 0
	private var ready = false
	private var viewHeight = 0; private var listener: ClickListener? = null
	var marginLeft = 0; var iconRes = 0
	/**
	 * Smaller than in NavItemView because the row is taller: at 200 px the icon is 40 px, the text
	 * 28 px and the sub text 24 px.
	 */
	private var iconScale = 0.20f // height as multiple of view height
	private var textScale = 0.14f // text height as multiple of view height
	private var subTextScale = 0.12f // subtext height as multiple of view height
	private var textColor = R.color.navItemText
	private var subTextColor = R.color.subNavItemText
	/**
	 * iconWidth is kept as a field so updateTexts places text at the same x offset that onDraw
	 * used.
	 */
	var text = ""; var subText = arrayOf("", ""); private var iconWidth = 0f

	interface ClickListener {
		fun onClick()
		fun onRippleFinished()
	}

	init {
		if (set != null) {
			// Missing strings keep "".
			context.obtainStyledAttributes(set, R.styleable.PremiumNavItemView).apply {
				iconRes = getResourceId(R.styleable.PremiumNavItemView_navIcon, 0)
				getString(R.styleable.PremiumNavItemView_textLabel).let { if (it != null) text = it }
				getString(R.styleable.PremiumNavItemView_subText1).let { if (it != null) subText[0] = it }
				getString(R.styleable.PremiumNavItemView_subText2).let { if (it != null) subText[1] = it }
				marginLeft = getDimensionPixelSize(R.styleable.PremiumNavItemView_marginLeft, 0)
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

	fun updateTexts(mainText: String, theSubText: Array<String>) {
		// Rebuilds only when one of the three strings differs; theSubText needs at least two
		// entries, and any beyond two are ignored.
		if (this.text != mainText || theSubText[0] != subText[0] || theSubText[1] != subText[1]) {
			this.text = mainText
			textDraw = TextBlock(context, arrayOf(text), viewHeight * textScale,
					textColor, iconWidth + (marginLeft * 1.25f), viewHeight * 0.5f, false)
			// Copies into the existing subText array instead of replacing it, so it stays at two
			// entries.
			subText[0] = theSubText[0]; subText[1] = theSubText[1]
			// Both sub text lines go into one TextBlock placed at 74% of the height, below the
			// main text at 50%.
			subTextDraw = TextBlock(context, subText, viewHeight * subTextScale,
					subTextColor, iconWidth + (marginLeft * 1.25f), viewHeight * 0.74f, false)
			invalidate()
		}
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		if (lastWidth != width) {
			lastWidth = width;  viewHeight = height
			icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
			val newIconHeight = viewHeight * iconScale // choose icon height
			// icon bounds are set by center and half width, half height
			iconWidth = icon.intrinsicWidth * newIconHeight / icon.intrinsicHeight
			// The icon is centred at 53% of the height, a little lower than the 50% used in
			// NavItemView.
			icon.setBounds((marginLeft - (0.5f * iconWidth)).toInt(),
					(viewHeight * 0.53f - (0.5f * newIconHeight)).toInt(),
					(marginLeft + (0.5f * iconWidth)).toInt(),
					(viewHeight * 0.53f + (0.5f * newIconHeight)).toInt())
			textDraw = TextBlock(context, arrayOf(text), viewHeight * textScale,
					textColor, iconWidth + (marginLeft * 1.25f), viewHeight * 0.5f, false)
			subTextDraw = TextBlock(context, subText, viewHeight * subTextScale,
					subTextColor, iconWidth + (marginLeft * 1.25f), viewHeight * 0.74f, false)
			// The divider is a full-width strip 1 px high at the very top of the view.
			val dividerRect = RectF(0f, 0f, lastWidth.toFloat(), 1f)
			divider = RoundedRect(context, dividerRect, R.color.divider)
			clickArea = RectF(0f, 0f, lastWidth.toFloat(), viewHeight.toFloat())
			ripple = FadingCircle(context, clickArea, R.color.rippleNeutral, 0f, 0f)
			ready = true
		}
		if (lastWidth != 0) {
			// Draw order puts the divider first and the ripple last, so the ripple covers
			// everything else.
			divider.drawRect(canvas)
			textDraw?.draw(canvas)
			subTextDraw?.draw(canvas)
			icon.draw(canvas)
			ripple.draw(canvas, this) {
				listener?.onRippleFinished()
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		if (ready && event != null) {
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_DOWN -> if (clickArea.contains(event.x, event.y)) pressed = true
				// A press that leaves the area clears without a click, and ACTION_CANCEL also
				// clears it.
				MotionEvent.ACTION_UP -> if (pressed) {
					if (clickArea.contains(event.x, event.y)) {
						listener?.onClick()
					}
					pressed = false
				}
				MotionEvent.ACTION_CANCEL -> pressed = false
			}
		}
		return true
	}
}
