package com.sytenia.butterflies.live.wallpaper.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BeginTest : UserSession() {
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
        on("showPreviewFrag")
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
