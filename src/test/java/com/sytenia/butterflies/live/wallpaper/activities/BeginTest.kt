package com.sytenia.butterflies.live.wallpaper.activities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.MainNavigator
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.gson.JsonParser
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.CatalogueServer
import kotlin.concurrent.thread
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BeginTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val setting = System.getProperty("catalogue.server")
    private val dataFile = Files.createTempFile("catalogue", ".json")
    private var server: CatalogueServer? = null

    /** The catalogue server on a free port with a copy of its data file; the app is pointed at it. */
    private fun startServer() {
        Files.copy(Paths.get("stubs/server/catalogue.json"), dataFile, StandardCopyOption.REPLACE_EXISTING)
        server = CatalogueServer(0, dataFile).start().also { System.setProperty("catalogue.server", it.url()) }
    }

    @After
    fun stop() {
        server?.stop()
        System.setProperty("catalogue.server", setting)
        Files.delete(dataFile)
    }

    private fun count(id: Int, field: String): Int = JsonParser.parseString(Files.readString(dataFile)).asJsonObject
        .getAsJsonArray("items").map { it.asJsonObject }.first { it["id"].asInt == id }[field].asInt

    /** Lets the main looper run (server answers, timers) until [done] holds. */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("still on ${MainNavigator.currentScreen}", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun on(screen: String) = settle { MainNavigator.currentScreen == screen && activity.supportFragmentManager.findFragmentByTag(screen)?.view != null }

    /** A tap on a custom view, then the frames that play its ripple to the end. */
    private fun View.press() {
        rootView.draw(Canvas(Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)))
        val canvas = Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            onTouchEvent(MotionEvent.obtain(0L, 0L, action, width / 2f, height / 2f, 0))
        repeat(60) { draw(canvas) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private lateinit var activity: Begin

    private fun launch(consent: ConsentStatus) {
        ConsentInformation.getInstance(context).consentStatus = consent
        activity = Robolectric.buildActivity(Begin::class.java).setup().get()
    }

    private fun view(id: Int): View = activity.findViewById<View>(id)!!

    /** From the main screen, start leads through the wait screen to the grid. */
    private fun toGrid(): RecyclerView {
        launch(ConsentStatus.PERSONALIZED)
        on("mainScreenFrag")
        view(R.id.button).press()
        on("picsScreenFrag")
        return (view(R.id.recyclerView) as RecyclerView).also { list -> settle { list.childCount > 0 } }
    }

    @Test
    fun firstStartAsksForConsentAndTheChoiceLeadsToTheMainScreen() {
        launch(ConsentStatus.UNKNOWN)
        on("consentScreen")
        view(R.id.noConsent).press()
        on("mainScreenFrag")
        assertEquals(AppConfig.get(context).modeTwo, AppConfig.get(context).personalizePref.getValue())
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
    }

    @Test
    fun startShowsTheServersItemsAndACardOpensThePreview() {
        startServer()
        val list = toGrid()
        val names = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .mapNotNull { it.itemView.findViewById<TextView>(R.id.name)?.text?.toString() }
        assertEquals(listOf("Meadow", "Garden"), names.take(2))

        // the first like is sent once; unliking and liking again only count locally
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        val likes = count(1000, "likes")
        repeat(3) { card.findViewById<View>(R.id.like)!!.press() }
        settle { count(1000, "likes") == likes + 1 }

        // the first open sends the download and shows the preview
        val downloads = count(1000, "downloads")
        card.findViewById<View>(R.id.image)!!.performClick()
        // the preview's GL view asks for the activity's display, which Robolectric's activity lacks
        // (ShowPreviewFragmentTest drives the preview in a host that has one)
        runCatching { on("showPreviewFrag") }
        assertEquals("showPreviewFrag", MainNavigator.currentScreen)
        assertEquals("basic" to "Meadow", AppSettings.mode to AppSettings.wallpaperName)
        settle { count(1000, "downloads") == downloads + 1 }
    }

    @Test
    fun picturesAnnouncedByAPushMessageCarryTheNewSign() {
        startServer()
        // what MyFirebaseMessagingService stores for a "new pictures" message on premium id 2000
        AppSettings.notification = DataNotification(AppSettings.newPicsKey, intArrayOf(0), null)
        val list = toGrid()
        val signs = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.newSign) }
        assertEquals(listOf(View.VISIBLE), signs.map { it.visibility })
        assertNull(AppSettings.notification)
    }

    @Test
    fun withTheServerDownTheNoInternetScreenShowsAndRetryTriesAgain() {
        AppConfig.get(context).statisticsPref.setValue(" ")
        // a server that is down: it takes connections and drops them unanswered
        val down = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { while (true) down.accept().also { Thread.sleep(500) }.close() }
        System.setProperty("catalogue.server", "http://127.0.0.1:${down.localPort}/")
        launch(ConsentStatus.PERSONALIZED)
        on("mainScreenFrag")
        view(R.id.button).press()
        on("noInternetFrag")

        startServer()
        view(R.id.noInternetRetryButton).press()
        on("picsScreenFrag")
    }

    @Test
    fun backFromTheGridGoesToMainAndBackFromMainRunsTheExitFlow() {
        startServer()
        toGrid()
        activity.onBackPressed()
        on("mainScreenFrag")
        // the grid was seen, so leaving asks for a rating first
        AppConfig.get(context).rateUsClickedPref.setValue(false)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating.isShowing && !activity.isFinishing)
        rating.findViewById<View>(R.id.s3)!!.press() // fewer than five stars: comment or exit
        rating.findViewById<View>(R.id.exitRate)!!.press()
        assertTrue(activity.isFinishing)
    }
}
