/*
 * Runs the app from the command line inside a single Robolectric test method rather than checking
 * anything. The method reads system properties and takes one of two paths. The wallpaper path
 * checks the premium lock and then reports the running service. The activity path starts the
 * catalogue server, launches Begin, moves to the requested screen, lets the looper run, and writes
 * the drawn decor view to a PNG. `settle` is the only timing control: it trades real sleeps
 * against looper time so that background loads and posted work can both move forward.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.wallpaper.AppConfig
import app.wallpaper.MainNavigator
import com.sytenia.butterflies.live.wallpaper.WallpaperHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.CatalogueServer
import java.io.File
import java.time.Duration

/**
 * The start command (README): launches Begin under Robolectric, goes on to the screen named by the
 * system property `screen` (a MainNavigator tag; picsScreenFrag is reached through the wait screen),
 * prints the current screen and writes the window to target/screen.png. Starts the catalogue server
 * on 8089 unless one already runs there. `-Dscreen=wallpaper` starts the live wallpaper service instead.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {

    /** Lets the main looper run until the current screen is [screen], at most 10 s, then 1 s more. */
    private fun settle(screen: String) {
        // Only iterations spent on the requested screen use up `rest`: 20 of them at 50 ms each
        // make one second. An empty name counts every iteration, so the call just runs for about
        // one second. `rest` is not reset if the screen changes away again.
        val deadline = System.currentTimeMillis() + 10_000
        var rest = 20
        while (rest > 0 && System.currentTimeMillis() < deadline) {
            // idleFor moves the main looper's clock 50 ms and runs what falls due. The real sleep
            // lets other threads, such as the server and loaders, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            if (screen.isEmpty() || MainNavigator.currentScreen == screen) rest--
        }
    }

    @Test
    fun start() {
        val screen = System.getProperty("screen", "")
        if (screen == "wallpaper") {
            // the live wallpaper service on the wallpaper -Dwallpaper=<basic|premium>:<id> (default basic:0)
            val (type, id) = System.getProperty("wallpaper", "basic:0").split(":")
            // the app's lock rule: a premium wallpaper runs only once it is unlocked (in the preview), then set
            if (type == "premium" && !AppConfig.get(RuntimeEnvironment.getApplication()).unlockedPics().isUnlocked(id.toInt())) {
                println("Wallpaper premium:$id is locked: unlock it in the preview, then set it")
                return
            }
            println("Wallpaper service: " + WallpaperHost.start(type, id.toInt()).running().describe())
            return
        }
        // Any exception from starting the server, such as the port already being taken, is dropped
        // and the run goes on.
        runCatching { CatalogueServer.main(arrayOf()) }
        val activity = Robolectric.buildActivity(Begin::class.java).setup().get()
        settle("")
        if (screen.isNotEmpty()) {
            MainNavigator.get(activity.applicationContext)
                .addFragment(activity, if (screen == "picsScreenFrag") "waitScreenFrag" else screen)
            settle(screen)
        }
        println("Current screen: ${MainNavigator.currentScreen}")
        val decor = activity.window.decorView
        // createBitmap throws if the decor view has not been laid out to a non-zero size.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // draws over half a second of looper time, so that drawables that count time from their first draw (the cards' fade-in) finish
        repeat(10) { decor.draw(Canvas(bitmap)); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        decor.draw(Canvas(bitmap))
        // outputStream throws FileNotFoundException if the target directory does not exist; the
        // PNG quality argument is ignored for a lossless format.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to target/screen.png")
    }
}
