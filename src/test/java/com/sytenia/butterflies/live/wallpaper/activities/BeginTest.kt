/*
 * Walks the app as a user would, through the UserSession helpers: first-start consent, the picture
 * grid filled from the catalogue server, likes and downloads, pictures announced by a push
 * message, the no-internet screen, back navigation and the info dialog's links. Screens are
 * recognised by their fragment tags, and dialogs are read from ShadowDialog's latest one. Counts
 * on the server side are compared with the values read before each action, and the test waits
 * until the expected change appears there.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.EventBus
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
        // Refusing personalised ads still leads to the main screen.
        view(R.id.noConsent).press()
        on("mainScreenFrag")
        assertEquals(AppConfig.get(context).modeTwo, AppConfig.get(context).personalizePref.getValue())
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
    }

    @Test
    fun startShowsTheServersItemsAndACardOpensThePreview() {
        startServer()
        val list = toGrid()
        val names = list.rows().mapNotNull { it.findViewById<TextView>(R.id.name)?.text?.toString() }
        assertEquals(listOf("Meadow", "Garden"), names.take(2))

        // the first like is sent once; unliking and liking again only count locally
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Read before the taps, so the check is relative to whatever the seed holds.
        val likes = count(1000, "likes")
        // Three taps: like, unlike and like again.
        repeat(3) { card.findViewById<View>(R.id.like)!!.press() }
        settle { count(1000, "likes") == likes + 1 }

        // the first open sends the download and shows the preview
        val downloads = count(1000, "downloads")
        card.findViewById<View>(R.id.image)!!.performClick()
        on("showPreviewFrag")
        // The preview records the opened card's tier and its name.
        assertEquals("basic" to "Meadow", AppSettings.mode to AppSettings.wallpaperName)
        settle { count(1000, "downloads") == downloads + 1 }
    }

    @Test
    fun picturesAnnouncedByAPushMessageCarryTheNewSign() {
        startServer()
        // what MyFirebaseMessagingService stores for a "new pictures" message on premium id 2000
        AppSettings.notification = DataNotification(AppSettings.newPicsKey, intArrayOf(0), null)
        val list = toGrid()
        val signs = list.rows().mapNotNull { it.findViewById<View>(R.id.newSign) }
        // Exactly one new sign is visible in the grid, and the notification is used up once it has
        // been shown.
        assertEquals(listOf(View.VISIBLE), signs.map { it.visibility })
        assertNull(AppSettings.notification)
    }

    @Test
    fun withTheServerDownTheNoInternetScreenShowsAndRetryTriesAgain() {
        // The single space is the value AppConfig leaves after an unreadable answer, so no stored
        // catalogue can serve instead of the server.
        AppConfig.get(context).statisticsPref.setValue(" ")
        // a server that is down: it takes connections and drops them unanswered
        val down = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // A daemon thread, so the endless accept loop does not keep the JVM alive; every
        // connection is held for 500 ms and then closed unanswered.
        thread(isDaemon = true) { while (true) down.accept().also { Thread.sleep(500) }.close() }
        System.setProperty("catalogue.server", "http://127.0.0.1:${down.localPort}/")
        launch(ConsentStatus.PERSONALIZED)
        on("mainScreenFrag")
        // The main button asks for the catalogue, and since no answer comes, the no-internet
        // screen follows.
        view(R.id.button).press()
        on("noInternetFrag")

        startServer()
        // Once a server answers, the retry leads on to the grid.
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
        // Runs main-looper work due within 100 ms, which the rating dialog needs in order to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating.isShowing && !activity.isFinishing)
        rating.findViewById<View>(R.id.s3)!!.press() // fewer than five stars: comment or exit
        rating.findViewById<View>(R.id.exitRate)!!.press()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theGridRebuiltOrReattachedKeepsItsOffsetsAndStillGoesBack() {
        startServer()
        val list = toGrid()
        EventBus.publish("myNoInternetRetry") // the retry rebuilds the list in place
        shadowOf(Looper.getMainLooper()).idle()
        // Still exactly one decoration after the rebuild, so the offsets were not added a second
        // time.
        assertEquals(1, list.itemDecorationCount)

        val fragments = activity.supportFragmentManager
        val grid = fragments.findFragmentByTag("picsScreenFrag")!!
        // Detaching and attaching again rebuild the grid's view, and back must still return to the
        // main screen afterwards.
        fragments.beginTransaction().detach(grid).commitNow()
        fragments.beginTransaction().attach(grid).commitNow()
        activity.onBackPressed()
        on("mainScreenFrag")
    }

    /** A tap on [words] of this text: the link that spans those words, as LinkMovementMethod finds it. */
    private fun TextView.pressWords(words: String) {
        val text = text as Spanned
        val start = text.indexOf(words).also { assertTrue("no \"$words\" in \"$text\"", it >= 0) }
        // single requires exactly one span covering the whole phrase; the tap is made by calling
        // onClick directly, and the idle that follows lets posted work such as dialogs run.
        text.getSpans(start, start + words.length, ClickableSpan::class.java)
            .single { text.getSpanStart(it) <= start && text.getSpanEnd(it) >= start + words.length }.onClick(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theInfoDialogsStarsAndLinksAnswerTaps() {
        // a browser, which the app's links are resolved to
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(browser)
            // Without an activity for https VIEW intents, the app's links would resolve nowhere.
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        AppConfig.get(context).rateUsClickedPref.setValue(false)
        launch(ConsentStatus.PERSONALIZED)
        on("mainScreenFrag")
        view(R.id.infoMain).press()
        val info = ShadowDialog.getLatestDialog()

        // rate: five stars lead to the store page
        info.findViewById<View>(R.id.rateInfoGeneral)!!.press()
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<View>(R.id.s5)!!.press()
        assertFalse(rating.isShowing)
        // Five stars close the rating dialog and start the store page for this package.
        assertEquals("market://details?id=${context.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        // "Personalized Ads" opens the privacy dialog; its policy link opens the browser, its reset link asks first
        info.findViewById<TextView>(R.id.infoGeneralText)!!.pressWords("Personalized Ads")
        val privacy = ShadowDialog.getLatestDialog()
        val bottom = privacy.findViewById<TextView>(R.id.privacyTextBottom)!!
        bottom.pressWords("Privacy Policy")
        val page = shadowOf(activity).nextStartedActivity
        // The policy link opens the PrivacyPolicy string as its URL, in the added browser package.
        assertEquals(context.getString(R.string.PrivacyPolicy) to "org.browser", page.dataString to page.`package`)
        bottom.pressWords("reset")
        // The reset link shows a confirmation dialog instead of acting at once.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogResetYes))
    }
}
