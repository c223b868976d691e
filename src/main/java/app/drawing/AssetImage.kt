/*
 * Loads an image from the app's assets through Glide, scaled to a destination rectangle, and draws
 * it once the bitmap arrives. The constructor first computes destRect. It is either rect itself or
 * a larger rectangle placed so that rect sits at a given spot inside the image. Loading is
 * asynchronous, so draw paints nothing until onResourceReady has stored the bitmap and set loaded.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class AssetImage(view: View, rect: RectF, path: String, center: FloatArray?) {

    private lateinit var bitmap: Bitmap
    private val destRect = RectF()
    private val paint = Paint()
    /**
     * This flag guards bitmap, which is lateinit and would throw if read before the load finishes.
     */
    private var loaded = false

    init {
        with(paint) {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
        if (center == null) {
            destRect.set(rect)
        }
        else {
            // center holds the relative centre and size of rect inside the image (y measured from the bottom)
            val scaleX = rect.width() / center[2]
            val scaleY = rect.height() / center[3]
            val cx = rect.centerX() + (0.5f - center[0]) * scaleX
            val cy = rect.centerY() - (0.5f - center[1]) * scaleY
            val hw = scaleX * 0.5f
            val hh = scaleY * 0.5f
            destRect.set(cx - hw, cy - hh, cx + hw, cy + hh)
        }

        Glide.with(view.context).asBitmap()
            .load("file:///android_asset/$path")
            .override(
                destRect.width().toInt(),
                destRect.height().toInt()
            )
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bitmap = resource
                    loaded = true
                    // Redraws now that the image can be painted.
                    view.invalidate()
                }

                override fun onLoadCleared(placeholder: Drawable?) = Unit
            })
    }

    fun draw(canvas: Canvas) {
        if (loaded) {
            canvas.drawBitmap(bitmap, null, destRect, paint)
        }
    }

    /**
     * Moves the image horizontally only and keeps its width.
     */
    fun setCenterX(x: Float) {
        val hw = destRect.width() * 0.5f
        destRect.left = x - hw
        destRect.right = x + hw
    }
}
