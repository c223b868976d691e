/*
 * Fills the whole view with a gradient built from four colour resources. The GradientRect is built
 * on the first draw and rebuilt whenever the width changes.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.drawing.GradientRect
import com.sytenia.butterflies.live.wallpaper.R

/**
 * A shadow gradient filling the whole view.
 *
 */

class Shadow @JvmOverloads constructor(c: Context, set: AttributeSet? = null,
												 defStyleAttr: Int = 0): View(c, set, defStyleAttr) {

	private lateinit var shadow : GradientRect
	private var lastWidth = 0
	private var lastHeight = 0

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// Only a width change rebuilds the gradient, so a change in height alone keeps the old
		// rectangle size.
		if (lastWidth != width) {
			lastWidth = width;  lastHeight = height
			shadow = GradientRect(context, RectF(0f, 0f, lastWidth.toFloat(), lastHeight.toFloat()),
					intArrayOf(R.color.sm1, R.color.sm2, R.color.sm3, R.color.sm4), false)
		}
		// When the width is 0, shadow has never been built, so drawing is skipped.
		if (lastWidth != 0) {
			shadow.drawRect(canvas)
		}
	}
}
