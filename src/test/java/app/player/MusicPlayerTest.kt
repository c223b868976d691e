/*
 * Runs MusicPlayer under GlStandIn and checks that no melody is created while melodyPref is off.
 * It also checks that a melody plays while onFrame calls keep coming and pauses once they stop;
 * the waits poll in real time for changes made in the background.
 */
package app.player

import app.wallpaper.AppConfig
import gl.GlStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Fails with the given message after five seconds of real time, polling every 10 ms.
        val end = System.currentTimeMillis() + 5_000
        while (!cond()) {
            assertTrue(what, System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Frames arrive as presses, one every few milliseconds. */
    private fun frames(player: MusicPlayer, n: Int) = repeat(n) { player.onFrame(true) {}; Thread.sleep(20) }

    @Test
    fun melodyPlaysWhileFramesArriveAndTheSoundPrefIsOn() {
        GlStandIn.install(ctx, 1080, 1920)
        val prefs = AppConfig[ctx]
        val player = MusicPlayer.get(ctx)

        prefs.melodyPref.setValue(0)
        player.reset()
        frames(player, 5)
        assertEquals("sound off: no melody", 0, GlStandIn.music.size)

        prefs.melodyPref.setValue(1)
        player.reset()
        // One frame is sent per poll, so frames keep arriving until the melody is reported as
        // playing.
        waitFor("melody m1.mp3 plays") { frames(player, 1); GlStandIn.music.lastOrNull()?.isPlaying == true }

        // frames stop: the poller pauses the melody once the last frame is over 250 ms old
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        waitFor("melody pauses") { !GlStandIn.music.last().isPlaying }
        player.reset()
        prefs.melodyPref.setValue(0)
    }
}
