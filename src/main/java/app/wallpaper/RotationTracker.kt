/*
 * Copies the display's rotation into the shared AppSettings value and reports whether it differs
 * from the value last seen. The display is read at most once per second.
 */
package app.wallpaper

import android.content.Context
import android.os.SystemClock
import android.view.Surface
import android.view.WindowManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

class RotationTracker(context: Context) {
    private val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    private var lastRotation = AppSettings.accessor.displayRotation
    private var nextCheckTime: Long = 0

    init {
        updateRotation()
    }

    /**
     * @return true if rotation is changed
     */
    fun updateRotation(): Boolean {
        // Calls within 1000 ms of the last check return false without reading the display. A
        // nextCheckTime of 0 lets the first call through.
        if (SystemClock.uptimeMillis() > nextCheckTime) {
            nextCheckTime = SystemClock.uptimeMillis() + 1000
            try {
                AppSettings.accessor.displayRotation = (
                        when (display.rotation) {
                            Surface.ROTATION_0 -> 3
                            Surface.ROTATION_90 -> 1
                            Surface.ROTATION_180 -> 4
                            Surface.ROTATION_270 -> 2
                            else -> 3
                        })
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // If reading the display threw, the stored value is unchanged, so this usually reports
            // no change.
            val changed = AppSettings.accessor.displayRotation != lastRotation
            lastRotation = AppSettings.accessor.displayRotation
            return changed
        }
        return false
    }
}
