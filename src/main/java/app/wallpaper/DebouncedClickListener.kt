package app.wallpaper

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores a click arriving within [CLICK_DEBOUNCE_TIME_INTERVAL] milliseconds
 * of the previous one. The method [onDebouncedClick] will be invoked when a click should be handled.
 */
abstract class DebouncedClickListener: View.OnClickListener {

    /**
     * Starts at 0, so the first click passes once uptime exceeds 500 ms.
     */
    private var lastClickTime = 0L

    private companion object {
        private const val CLICK_DEBOUNCE_TIME_INTERVAL = 500L /* time between last and next click in milliseconds */
    }

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - lastClickTime
        // Updated even for ignored clicks, so tapping steadily faster than every 500 ms stays
        // ignored.
        lastClickTime = currentClickTime

        if (elapsedTime <= CLICK_DEBOUNCE_TIME_INTERVAL) {
            return
        }

        onDebouncedClick(v)
    }
}
