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

    private var pausePlayer: Music? = null

    private var running = false
    @Volatile
    private var lastPressTimestamp = 0L
    private var wasPreviouslyPressed = false
    private var database = AppConfig[applicationContext]
    private val taskQueue = VolumeMonitor(applicationContext)

    private var pollDelay = 250L

    private var stateCounter = 0

    private val stateIdle = stateCounter++
    private val stateRequested = stateCounter++
    private val stateLoading = stateCounter++
    private val statePlaying = stateCounter++
    private val statePaused = stateCounter++
    private val stateFading = stateCounter++
    private val stateError = stateCounter++

    @Volatile
    private var state = stateIdle

    private fun startPolling() = Thread { runStateLoop() }.start()

    private fun runStateLoop() {
        // Only stateError ends this loop; stateIdle keeps it polling, so running stays true and
        // onPressed never starts a second thread.
        while (state != stateError) {
            running = true
            val currentState = state

            when {
                (currentState == statePaused) || (currentState == statePlaying) -> {
                    // No press within pollDelay moves to fading. Example: press at 1000, pollDelay
                    // 250, a check at 1300 (>1250) fades and widens the window to 750.
                    if (SystemClock.uptimeMillis() > (lastPressTimestamp + pollDelay)) {
                        state = stateFading
                        pollDelay = 750L
                        pausePlayer?.pause()
                    }
                }

                (currentState == stateFading) -> {
                    // A press arriving within the widened window returns to playing: last press
                    // 1400, check at 2100 (<2150) restores 250.
                    if (SystemClock.uptimeMillis() < (lastPressTimestamp + pollDelay)) {
                        pollDelay = 250L
                        state = statePlaying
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
            pausePlayer = Gdx.audio
                .newMusic(Gdx.files.internal("m${database.melodyPref.getValue()}.mp3"))
            state = statePlaying
            taskQueue.resetState()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            Gdx.app.postRunnable { handleLoadError(onError) }
        }
    }

    private fun handleLoadError(onError: () -> Unit) {
        // Zeroing the selection makes the next idle press go straight to stateError.
        database.melodyPref.setValue(0)
        state = stateError
        onError()
    }

    fun reset() {
        state = stateIdle
    }

    fun onPressed(pressed: Boolean, onError: () -> Unit) {
        // Stamped first so the polling loop measures from this press.
        lastPressTimestamp = SystemClock.uptimeMillis()

        if (AppSettings.accessor.restartMusic) {
            state = stateIdle
            AppSettings.accessor.restartMusic = false
        }

        val currentState = state

        when {
            currentState == stateIdle -> {
                pausePlayer?.dispose()
                pausePlayer = null
                state = if (database.melodyPref.getValue() != 0) {
                    if (!running) startPolling()
                    stateRequested
                } else {
                    stateError
                }
            }

            currentState == stateRequested -> {
                // Set before the thread starts so further presses match no branch until loading
                // finishes.
                state = stateLoading
                Thread { loadTrack(onError) }.start()
            }

            currentState == statePlaying -> {
                // Local copy, because a var property cannot be smart-cast after the null check.
                val pausePlayerCopy = pausePlayer

                if (pausePlayerCopy != null && !pausePlayerCopy.isPlaying) {
                    pausePlayerCopy.play()

                    if (pausePlayerCopy.isPlaying) {
                        // switch to pause state
                        pausePlayerCopy.isLooping = true
                        state = statePaused
                    } else {
                        state = stateIdle
                    }
                }
            }

            currentState == statePaused -> {
                // Resumes only on a release that follows a press.
                if (!pressed && wasPreviouslyPressed) {
                    // pause -> resume
                    state = statePlaying
                }

                taskQueue.updateVolumeState {
                    // clear the selected track and return to idle
                    database.melodyPref.setValue(0)
                    state = stateIdle
                }
            }
        }

        wasPreviouslyPressed = pressed
    }
}
