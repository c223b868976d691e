/*
 * Extends libGDX's fragment application so one more frame is drawn after a pause. onPause hands a
 * task to a single-thread executor, which waits 100 ms and then calls onDrawFrame. onDestroy shuts
 * the executor down.
 */
package com.sytenia.butterflies.live.wallpaper.wallengine

import android.annotation.SuppressLint
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressLint("Registered")
open class PatchedAndroidApplication : AndroidFragmentApplication() {
    /**
     * One background thread, so queued draws run one at a time and off the UI thread.
     */
    private val exec: ExecutorService = Executors.newSingleThreadExecutor()

    // Renders one extra frame shortly after the application is paused
    private val drawAfterPause: Runnable = Runnable {
        try {
            Thread.sleep(100L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        graphics.onDrawFrame(null)
    }

    public override fun onPause() {
        // Queued before super.onPause, and the 100 ms sleep runs after it.
        exec.submit(drawAfterPause)
        super.onPause()
    }

    override fun onDestroy() {
        exec.shutdown()
        super.onDestroy()
    }

}
