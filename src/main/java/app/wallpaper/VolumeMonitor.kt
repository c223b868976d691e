/*
 * Watches the music stream volume and calls turnOffMusic after about 20 seconds of it staying
 * below 3% of the maximum. updateVolumeState is meant to be called repeatedly; it steps a
 * four-state machine in which settling and recovering are one-second waits between volume samples.
 * Any exception while setting up or sampling disables the monitor for the object's lifetime, and
 * resetState does not re-enable it.
 */
package app.wallpaper

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import com.google.firebase.crashlytics.FirebaseCrashlytics

class VolumeMonitor(
    context: Context,
) {
    /**
     * Idle samples and moves to quiet or settling; quiet samples again and moves to recovering or
     * idle, or fires; settling and recovering go back to idle or quiet once stepDeadline has
     * passed.
     */
    private val stateIdle = 0
    private val stateQuiet = 1
    private val stateSettling = 2
    private val stateRecovering = 3

    private var stepDeadline: Long = 0
    private var fadeDeadline: Long = 0

    private var state = stateIdle
    private var enabled = true
    private lateinit var audioManager: AudioManager
    private var maxVolume: Int = 0

    init {
        try {
            audioManager =
                (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            enabled = true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance()
                .recordException(e)
            enabled =
                false
        }
    }

    fun resetState() {
        state = stateIdle
    }

    fun updateVolumeState(
        turnOffMusic: () -> Unit,
    ) {
        if (enabled) {
            try {
                if (state == stateIdle) {
                    stepDeadline = SystemClock.uptimeMillis() + 1000
                    state = stateSettling

                    // With maxVolume 15, volume 0 gives 0 and counts as quiet, while volume 1
                    // gives 0.067 and does not; fadeDeadline is set only here, so the 20 s count
                    // starts at the first quiet sample.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume.toFloat() < 0.03f) {
                        fadeDeadline = SystemClock.uptimeMillis() + 20000
                        state = stateQuiet
                    }
                } else if (state == stateQuiet) {
                    stepDeadline = SystemClock.uptimeMillis() + 1000
                    state = stateRecovering

                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume.toFloat() < 0.03f) {
                        // Still quiet but within 20 s leaves the state as recovering, so the next
                        // sample comes a second later; a louder sample sets idle and the 20 s
                        // count restarts at the next quiet reading.
                        if (SystemClock.uptimeMillis() > fadeDeadline) {
                            turnOffMusic()
                            state = stateIdle
                        }
                    } else {
                        state = stateIdle
                    }
                } else if (state == stateSettling) {
                    if (SystemClock.uptimeMillis() > stepDeadline)
                        state = stateIdle
                } else if (state == stateRecovering) {
                    if (SystemClock.uptimeMillis() > stepDeadline)
                        state = stateQuiet
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance()
                    .recordException(e)
                enabled = false
            }
        }
    }
}
