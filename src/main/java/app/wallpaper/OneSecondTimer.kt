/*
 * Runs a callback once more than a second of uptime has passed since arming; the first call arms,
 * later calls check, and firing disarms so the next call re-arms.
 */
package app.wallpaper

import android.os.SystemClock

class OneSecondTimer {
    private var state = 0
    private var deadline: Long = 0

    fun checkOneSecond(
        timePassed: () -> Unit,
    ) {
        if (state == 0) {
            deadline = SystemClock.uptimeMillis() + 1000
            state = 1
        } else if (state == 1) {
            if (SystemClock.uptimeMillis() > deadline) {
                timePassed()
                deadline = 0
                state = 0
            }
        }
    }

}
