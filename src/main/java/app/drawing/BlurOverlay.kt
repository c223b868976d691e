/*
 * Collects drawing in an offscreen bitmap, blurs it on a background thread, and draws the result
 * with a fixed transparency. Callers draw into canvas, then call startBlur with the area to cover.
 * Until the blur finishes and ready is set again, draw paints nothing.
 */
package app.drawing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import app.wallpaper.RenderScriptBlur

internal class BlurOverlay(private val view: View, alpha: Float, width: Int, height: Int) {

    private val source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private var blurred: Bitmap? = null
    private val srcRect = Rect()
    private val destRect = RectF()
    private val paint = Paint()
    private var ready = false
    val canvas = Canvas(source)

    init {
        with(paint) {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            // alpha is a fraction from 0 to 1, scaled to Paint's 0–255 range, so 0.5 gives 127.
            this.alpha = (alpha * 255f).toInt()
        }
    }

    fun draw(canvas: Canvas) {
        if (ready) {
            blurred?.let { canvas.drawBitmap(it, srcRect, destRect, paint) }
        }
    }

    // Blurs the source bitmap off the UI thread, then redraws the view
    fun startBlur(dest: RectF) {
        // Clearing ready first hides the previous result while a new one is computed.
        ready = false
        Thread { runBlur(dest) }.start()
    }

    private fun runBlur(dest: RectF) {
        val blur = RenderScriptBlur(6.7f, 1)
        blurred = blur.blur(view.context, source, true)
        // If blur returns null, ready stays false and nothing is drawn.
        blurred?.let {
            srcRect.set(0, 0, it.width, it.height)
            destRect.set(dest)
            ready = true
            (view.context as Activity).runOnUiThread {
                view.invalidate()
            }
        }
    }
}
