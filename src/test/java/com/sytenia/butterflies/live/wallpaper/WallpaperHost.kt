/*
 * Holds a created LwLauncher and its LiveRenderer, both reached through private fields by
 * reflection, and lets a test draw frames and read the launcher's state. start must come first: it
 * stores the wallpaper choice in AppConfig, creates the service and its engine, and only then
 * installs GlStandIn and creates the renderer on it. frames and running return the host so calls
 * can be chained, and describe gives a one-line summary of the scene for failure messages.
 */
package com.sytenia.butterflies.live.wallpaper

import android.os.Looper
import app.wallpaper.AppConfig
import gl.GlStandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the live wallpaper service under Robolectric as the system would: the service is created
 * for real, and its renderer is driven as libGDX's GL thread drives it, over the GL stand-in.
 * The start command calls WallpaperHost.start(type, id).frames(...) and prints describe().
 */
class WallpaperHost private constructor(val service: LwLauncher, val renderer: LwLauncher.LiveRenderer) {
    /**
     * Read afresh on every access, since the launcher's state changes as frames run.
     */
    val state get() = LwLauncher::class.java.getDeclaredField("state").also { it.isAccessible = true }.get(service) as LwLauncher.LauncherState

    /** Draws frames until [until] holds (or [max] frames), each as the GL thread would. */
    fun frames(max: Int = 2000, until: (WallpaperHost) -> Boolean = { false }): WallpaperHost {
        // until is checked before every frame, so a condition that already holds draws none; after
        // max frames the loop simply stops without failing.
        for (i in 0 until max) {
            if (until(this)) break
            GlStandIn.frame(renderer)
            Thread.sleep(2) // the asset manager loads on its own threads
            shadowOf(Looper.getMainLooper()).idle() // and the main thread runs beside the GL thread
        }
        return this
    }

    /**
     * Stops at the first frame in RunNormally, or after the default 2000 frames, and callers
     * assert the state themselves.
     */
    fun running() = frames { it.state == LwLauncher.LauncherState.RunNormally }

    /**
     * Parts that are not built yet print as null.
     */
    fun describe(): String = renderer.ensemble.let { e ->
        "state=$state tier=${renderer.liveTier} surface=${renderer.surfaceWidth}x${renderer.surfaceHeight}" +
            " background=${renderer.backgroundSprite?.let { "${it.width.toInt()}x${it.height.toInt()}" }}" +
            " butterflies=${e?.butterfly?.bfChosen} flowers=${renderer.flowersPresent} petals=${e?.petals?.presenceVar}" +
            " flowerSpeed=${e?.flowers?.fwSpeed}"
    }

    companion object {
        /** The wallpaper the prefs name (as the preview's set button stores it), on a w x h surface. */
        fun start(type: String, id: Int, w: Int = 1080, h: Int = 1920): WallpaperHost {
            val ctx = RuntimeEnvironment.getApplication()
            // Both prefs are written before the service exists, so that the renderer built during
            // creation reads them.
            AppConfig.get(ctx).picTypePref.setValue(type)
            AppConfig.get(ctx).picIdsPref.setValue(id)
            val service = Robolectric.buildService(LwLauncher::class.java).create().get()
            service.onCreateEngine()
            // The engine's first surface makes libGDX's Android application, which calls
            // onCreateApplication: it builds the renderer, then hands it to that application,
            // whose EGL surface the JVM lacks (here it is absent, so initialize fails there).
            runCatching { service.onCreateApplication() }
            // The renderer is built before the call fails, so it is taken from the private field.
            val renderer = LwLauncher::class.java.getDeclaredField("renderer").also { it.isAccessible = true }
                .get(service) as LwLauncher.LiveRenderer
            // GlStandIn takes the requested size only now, and create is then run on the renderer
            // over it.
            GlStandIn.install(ctx, w, h)
            GlStandIn.create(renderer)
            return WallpaperHost(service, renderer)
        }
    }
}
