/*
 * Produces a blurred, quarter-size copy of a bitmap by running the RenderScript intrinsic blur
 * over it a configurable number of times. Each pass feeds the previous pass's output back in, so
 * blur strength grows with the pass count. Any exception is logged and sent to Crashlytics, and
 * the method returns null.
 */
package app.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.google.firebase.crashlytics.FirebaseCrashlytics

class RenderScriptBlur(private val radius: Float, private val passes: Int) {

    fun blur(context: Context, source: Bitmap, recycleSrc: Boolean): Bitmap? {
        try {
            // Integer division shrinks each side, so a 1080x1920 source becomes 270x480 and the
            // blur has a sixteenth of the pixels to process.
            val width = source.width / 4
            val height = source.height / 4
            val inputBitmap = Bitmap.createScaledBitmap(source, width, height, false)
            val renderscript = RenderScript.create(context)
            renderscript.setMessageHandler(RenderScript.RSMessageHandler())
            val blurScript = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript))
            blurScript.setRadius(radius)

            var usageFlags = Allocation.USAGE_SCRIPT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                usageFlags = Allocation.USAGE_SHARED
            }
            // With passes of zero or less the loop is skipped, and the result is only downscaled.
            for (i in 0 until passes) {
                val allocationIn = Allocation.createFromBitmap(renderscript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, usageFlags)
                val allocationOut = Allocation.createTyped(renderscript, allocationIn.type)
                blurScript.setInput(allocationIn)
                blurScript.forEach(allocationOut)

                // Writing back into inputBitmap makes it the input of the next pass and, after the
                // last pass, the returned bitmap.
                allocationOut.copyTo(inputBitmap)

                allocationIn.destroy()
                allocationOut.destroy()
            }
            renderscript.destroy()
            blurScript.destroy()

            if (recycleSrc) {
                source.recycle()
            }
            return inputBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
    }
}
