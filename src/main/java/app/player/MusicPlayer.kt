package app.player

import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.LazyHolder
import app.wallpaper.VolumeMonitor
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MusicPlayer private constructor(context: Context) : ContextWrapper(context) {
    companion object : LazyHolder<MusicPlayer, Context>({ MusicPlayer(it) })

    private var music: Music? = null

    private var running = false
    @Volatile
    private var lastFrameTime = 0L
    private var wasDrawn = false
    private var config = AppConfig[applicationContext]
    private val volumeMonitor = VolumeMonitor(applicationContext)

    private var pollDelay = 250L

    private var stateCounter = 0

    private val stateIdle = stateCounter++
    private val stateRequested = stateCounter++
    private val stateLoading = stateCounter++
    private val stateStarting = stateCounter++
    private val statePlaying = stateCounter++
    private val statePaused = stateCounter++
    private val stateError = stateCounter++

    @Volatile
    private var state = stateIdle

    private fun startPolling() = Thread { runStateLoop() }.start()

    private fun runStateLoop() {
        // Only stateError ends this loop; stateIdle keeps it polling, so running stays true and
        // onFrame never starts a second thread.
        while (state != stateError) {
            running = true
            val currentState = state

            when {
                (currentState == statePlaying) || (currentState == stateStarting) -> {
                    // No frame within pollDelay moves to paused. Example: frame at 1000, pollDelay
                    // 250, a check at 1300 (>1250) pauses and widens the window to 750.
                    if (SystemClock.uptimeMillis() > (lastFrameTime + pollDelay)) {
                        state = statePaused
                        pollDelay = 750L
                        music?.pause()
                    }
                }

                (currentState == statePaused) -> {
                    // A frame arriving within the widened window starts the music again: last frame
                    // 1400, check at 2100 (<2150) restores 250.
                    if (SystemClock.uptimeMillis() < (lastFrameTime + pollDelay)) {
                        pollDelay = 250L
                        state = stateStarting
                    }
                }
            }

            try {
                Thread.sleep(pollDelay)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        running = false
    }

    private fun loadTrack(onError: () -> Unit) {
        try {
            // Runs on a background thread; the error path is posted back through postRunnable.
            music = Gdx.audio
                .newMusic(Gdx.files.internal("m${config.melodyPref.getValue()}.mp3"))
            state = stateStarting
            volumeMonitor.resetState()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            Gdx.app.postRunnable { handleLoadError(onError) }
        }
    }

    private fun handleLoadError(onError: () -> Unit) {
        // Zeroing the selection makes the next idle frame go straight to stateError.
        config.melodyPref.setValue(0)
        state = stateError
        onError()
    }

    fun reset() {
        state = stateIdle
    }

    fun onFrame(drawn: Boolean, onError: () -> Unit) {
        // Stamped first so the polling loop measures from this frame.
        lastFrameTime = SystemClock.uptimeMillis()

        if (AppSettings.accessor.restartMusic) {
            state = stateIdle
            AppSettings.accessor.restartMusic = false
        }

        val currentState = state

        when {
            currentState == stateIdle -> {
                music?.dispose()
                music = null
                state = if (config.melodyPref.getValue() != 0) {
                    if (!running) startPolling()
                    stateRequested
                } else {
                    stateError
                }
            }

            currentState == stateRequested -> {
                // Set before the thread starts so further frames match no branch until loading
                // finishes.
                state = stateLoading
                Thread { loadTrack(onError) }.start()
            }

            currentState == stateStarting -> {
                // Local copy, because a var property cannot be smart-cast after the null check.
                val musicCopy = music

                if (musicCopy != null && !musicCopy.isPlaying) {
                    musicCopy.play()

                    if (musicCopy.isPlaying) {
                        // now playing
                        musicCopy.isLooping = true
                        state = statePlaying
                    } else {
                        state = stateIdle
                    }
                }
            }

            currentState == statePlaying -> {
                // Resumes only on a frame not drawn that follows a drawn one.
                if (!drawn && wasDrawn) {
                    // playing -> starting
                    state = stateStarting
                }

                volumeMonitor.updateVolumeState {
                    // clear the selected track and return to idle
                    config.melodyPref.setValue(0)
                    state = stateIdle
                }
            }
        }

        wasDrawn = drawn
    }
}
