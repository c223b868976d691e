/*
 * Turns the time between successive calls into a smoothed per-frame scale factor. Each call reads
 * uptime, clamps the gap to 8–32 ms and feeds it into an exponential moving average.
 */
package app.wallpaper

import android.os.SystemClock

class FrameScaler {

    companion object {
        private const val TARGET_DELTA = 16
        private const val MIN_DELTA = 8
        private const val MAX_DELTA = 32
        private const val SMOOTHING = 0.04f // lower = smoother

    }

    private var lastFrameTime: Long = 0
    private var frameDelta: Int = TARGET_DELTA
    private var smoothedScale: Float = 1f

    fun nextFrameScale(): Float {
        val now = SystemClock.uptimeMillis()
        // The first call sees lastFrameTime 0, so the gap is the whole uptime and is clamped to
        // 32.
        frameDelta = (now - lastFrameTime).toInt()
        lastFrameTime = now

        if (frameDelta < MIN_DELTA) {
            frameDelta = MIN_DELTA
        }

        if (frameDelta > MAX_DELTA) {
            frameDelta = MAX_DELTA
        }

        // rawScale already carries the SMOOTHING weight, so the average settles at frameDelta /
        // TARGET_DELTA: 16 ms gives 1, 32 ms gives 2, 8 ms gives 0.5.
        val rawScale = frameDelta * SMOOTHING / TARGET_DELTA
        // Exponential moving average (EMA) filter to reduce sudden scale jumps
        smoothedScale = (smoothedScale * (1f - SMOOTHING)) + (rawScale)
        return smoothedScale
    }
}
