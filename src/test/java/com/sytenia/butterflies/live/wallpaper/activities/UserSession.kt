/*
 * Base class for the activity tests, holding what a session needs. It starts a catalogue server on
 * a copy of the stub data file and points the app at it through the `catalogue.server` system
 * property. It launches Begin with a chosen consent status and moves through screens by drawing,
 * tapping and idling the main looper. The expected order is startServer, then launch or toGrid,
 * then on/settle and press. The @After step stops the server, puts back the property's previous
 * value and deletes the temporary file. JUnit creates a new instance for each test method, so
 * every test gets its own data file.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.MainNavigator
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.gson.JsonParser
import com.sytenia.butterflies.live.wallpaper.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CatalogueServer
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.Duration

/** A user's session: the catalogue server, the launcher activity Begin, taps and the main looper. */
abstract class UserSession {
    protected val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The property's value from before this test, put back in stopServer so the next test starts
     * from the same setting.
     */
    private val setting = System.getProperty("catalogue.server")
    private val dataFile = Files.createTempFile("catalogue", ".json")
    private var server: CatalogueServer? = null
    protected lateinit var activity: Begin

    /** The catalogue server on a free port with a copy of its data file; the app is pointed at it. */
    protected fun startServer() {
        // The server works on this test's copy, so the stub file stays the same across tests, and
        // count reads only what this session's server holds.
        Files.copy(Paths.get("stubs/server/catalogue.json"), dataFile, StandardCopyOption.REPLACE_EXISTING)
        // The URL is published before the activity is launched, so startServer has to run before
        // launch or toGrid for the app to reach this server.
        server = CatalogueServer(0, dataFile).start().also { System.setProperty("catalogue.server", it.url()) }
    }

    @After
    fun stopServer() {
        server?.stop()
        System.setProperty("catalogue.server", setting)
        Files.delete(dataFile)
    }

    /**
     * Parses the whole data file again on each call and returns one numeric field of the item with
     * the given id; first throws if there is no such item.
     */
    protected fun count(id: Int, field: String): Int = JsonParser.parseString(Files.readString(dataFile)).asJsonObject
        .getAsJsonArray("items").map { it.asJsonObject }.first { it["id"].asInt == id }[field].asInt

    /** Lets the main looper run (server answers, timers) until [done] holds. */
    protected fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            // The test fails after 10 s of real time, and the message names the screen the app is
            // stuck on.
            assertTrue("still on ${MainNavigator.currentScreen}", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * Both conditions are needed: the navigator can already name the screen before its fragment
     * has a view to find children in.
     */
    protected fun on(screen: String) = settle { MainNavigator.currentScreen == screen && activity.supportFragmentManager.findFragmentByTag(screen)?.view != null }

    /** A tap where [x], [y] of this view are drawn in its window, then the frames that play its ripple to the end. */
    protected fun View.press(x: Float = width / 2f, y: Float = height / 2f) {
        // Drawing the root first makes sure layout has run before the view's window position is
        // read.
        rootView.draw(Canvas(Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)))
        val at = IntArray(2).also { getLocationInWindow(it) }
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // The tap point is moved into window coordinates and sent to the root, so it goes
            // through normal hit testing. For example, a 200x100 button at (40, 500) is pressed at
            // (140, 550).
            rootView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, at[0] + x, at[1] + y, 0))
        // Unlike the preview test's tap, there is no guard against size here, so a view with zero
        // width or height makes createBitmap throw.
        val canvas = Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
        repeat(60) { draw(canvas) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun launch(consent: ConsentStatus) {
        // The consent status has to be in place before the activity is built, since setup runs
        // Begin's creation straight away.
        ConsentInformation.getInstance(context).consentStatus = consent
        activity = Robolectric.buildActivity(Begin::class.java).setup().get()
    }

    protected fun view(id: Int): View = activity.findViewById<View>(id)!!

    /** The grid's rows that are laid out, in adapter order. */
    protected fun RecyclerView.rows(): List<View> = (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }

    /** From the main screen, start leads through the wait screen to the grid. */
    protected fun toGrid(): RecyclerView {
        launch(ConsentStatus.PERSONALIZED)
        on("mainScreenFrag")
        view(R.id.button).press()
        on("picsScreenFrag")
        // The grid can show before its adapter rows have been placed, so this waits until the grid
        // has at least one child.
        return (view(R.id.recyclerView) as RecyclerView).also { list -> settle { list.childCount > 0 } }
    }
}
