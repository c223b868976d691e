/*
 * Draws one or two lines of text in a bundled font, placed around an anchor point. The constructor
 * sets up the paint, measures the first line and lays out every line. draw paints each line at the
 * position stored in xs and ys, and layout can be called again to move the block. If the font
 * cannot be loaded, the error is logged and reported, and the default typeface stays in use.
 */
package app.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.sytenia.butterflies.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class TextBlock(
    private val context: Context,
    private val lines: Array<String>,
    textSize: Float,
    @ColorRes color: Int,
    x: Float,
    y: Float,
    private val centerX: Boolean = true,
    private val centerY: Boolean = true
) {

    private val paint = Paint()
    private val xs = FloatArray(lines.size)
    private val ys = FloatArray(lines.size)
    private val textWidth: Float

    init {
        paint.isAntiAlias = true
        try {
            paint.typeface = ResourcesCompat.getFont(context, R.font.poppins)
        }
        catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        paint.textSize = textSize
        paint.color = ResourcesCompat.getColor(context.resources, color, null)
        // The measurement must follow the typeface and size settings, since both change the width.
        // It is taken once, so later layout calls reuse it.
        textWidth = paint.measureText(lines[0])
        layout(x, y)
    }

    fun draw(canvas: Canvas) {
        for (i in lines.indices) {
            canvas.drawText(lines[i], xs[i], ys[i], paint)
        }
    }

    fun setColor(@ColorRes color: Int) {
        paint.color = ResourcesCompat.getColor(context.resources, color, null)
    }

    // Horizontal centring uses the width of the first line for every line
    fun layout(x: Float, y: Float) {
        for (i in lines.indices) {
            xs[i] = if (centerX) x - textWidth * 0.5f else x
        }
        when (lines.size) {
            1 -> {
                // ascent is negative, so descent plus ascent is twice the offset of the glyphs'
                // middle. With ascent -40 and descent 10, the baseline lands at y + 15, which
                // centres the text on y.
                ys[0] = if (centerY) y - (paint.descent() + paint.ascent()) * 0.5f else y
            }
            2 -> {
                // With the same metrics, the first baseline sits at y - 12 and the second at y +
                // 39, so the two lines straddle y.
                ys[0] = if (centerY) y + (paint.descent() + paint.ascent()) * 0.4f else y
                ys[1] = if (centerY) y - (paint.descent() + paint.ascent()) * 1.3f else y
            }
        }
    }
}
