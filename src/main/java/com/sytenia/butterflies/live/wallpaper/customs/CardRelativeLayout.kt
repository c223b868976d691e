/*
 * Clips everything the layout draws to a rounded rectangle inset from its edges: the path is
 * rebuilt on each size change and applied to the canvas before the children are drawn. The inset
 * is margin times the view height, so a margin of 0.002 on a 1000 px tall view leaves 2 px on
 * every side.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout

class CardRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var clipPath: Path? = null
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Below Lollipop the path is still built, but children are drawn without clipping.
     */
    private val clipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    private var appliedMargin = 0.005f

    /**
     * Read only when the path is rebuilt in onSizeChanged.
     */
    var cornerRadius = 0f

    // Fraction of the view height left free around the clip path
    var margin = 0.002f
        set(value) {
            field = value
            if (value != appliedMargin) {
                // Rebuilds the path from the last recorded size, which is 0 × 0 before the first
                // layout.
                onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight)
                appliedMargin = value
            }
        }

    override fun dispatchDraw(canvas: Canvas) {
        clipPath?.let { path ->
            if (clipSupported) {
                canvas.clipPath(path)
            }
        }

        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val newClipPath = Path()

        val scaledMargin = h * margin

        val rect = RectF(scaledMargin, scaledMargin, w.toFloat() - scaledMargin, h.toFloat() - scaledMargin)

        newClipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        clipPath = newClipPath

        viewWidth = w
        viewHeight = h
    }
}
