/*
 * Checks that VolumeMonitor calls its turn-off callback once, and only after the music stream has
 * stayed at zero for over 20 seconds of uptime. It must never call it while the stream is audible.
 * run moves the shadow clock forward in 250 ms steps, four per second, calls updateVolumeState
 * after each step and counts the callbacks made during that one call.
 */
package app.wallpaper

import android.content.Context
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VolumeMonitorTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Calls per frame for [seconds] of uptime, counting the turn-off calls. */
    private fun run(monitor: VolumeMonitor, seconds: Int): Int {
        var off = 0
        repeat(seconds * 4) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(250))
            monitor.updateVolumeState { off++ }
        }
        return off
    }

    @Test
    fun soundTurnsOffOnlyAfterLongSilence() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val monitor = VolumeMonitor(ctx)
        // The same monitor keeps running: 15 s of silence give nothing, and the next 8 s bring the
        // silence to 23 s, where the callback runs once rather than on every later step.
        assertEquals("not yet after 15 s", 0, run(monitor, 15))
        assertEquals("off after over 20 s", 1, run(monitor, 8))

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
        // A new monitor is used so that no silence counted earlier carries over.
        assertEquals("audible: stays on", 0, run(VolumeMonitor(ctx), 30))
    }
}
