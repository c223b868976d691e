/*
 * Drives the app's popups and dialogs inside a Robolectric activity. Helpers lay out, draw and
 * touch views by hand, and each test opens a popup, taps it, then checks the stored rows for the
 * wallpaper, the shared AppSettings stack and flags, and the AppConfig preferences. AppSettings
 * and AppConfig outlive a single test, so setUp and tearDown clear the popup stack, the update
 * rules and the change flags. setUp also deletes the stored rows.
 */
package app.butterfly.popup

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.DecryptButterfly
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.sytenia.butterflies.live.wallpaper.utilities.AdController
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PopupsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = AppConfig.get(app)
    private val wallpaper = 1000
    private lateinit var activity: FragmentActivity
    private lateinit var anchor: View

    /**
     * Runs every task queued on the main looper, so that posted work finishes before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun frame(view: View) {
        // A view that was never laid out gets 1000 x 200, because a bitmap needs a non-zero size
        // to draw into.
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1000, 200)
        }
        // Drawing into an offscreen bitmap runs the view's draw pass, as a frame on screen would.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time, event time and meta state are all 0. The event goes straight to onTouchEvent,
        // so an OnTouchListener set on the view is not called.
        val e = MotionEvent.obtain(0L, 0L, action, x, y, 0)
        view.onTouchEvent(e)
        e.recycle()
    }

    private fun drawTree(view: View) {
        if (view is android.view.ViewGroup) (0 until view.childCount).forEach { drawTree(view.getChildAt(it)) }
        else if (view.width > 0 && view.height > 0) frame(view)
    }

    /** Taps a view at a fraction of its width, then lets its ripple run out. */
    private fun tap(view: View, xFraction: Float = 0.5f) {
        // the whole window draws first, as on a screen: its buttons look at each other's ripples
        val root = view.rootView
        if (root.width == 0) {
            // The root gets a width of 1000 and a height of at most 1600, then is laid out at its
            // measured height.
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, 1000, root.measuredHeight)
        }
        drawTree(root)
        frame(view)
        val x = view.width * xFraction
        val y = view.height * 0.5f
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        touch(view, MotionEvent.ACTION_UP, x, y)
        // A view posts its click after ACTION_UP, so the frames run first and idle() then performs
        // the click.
        repeat(40) { frame(view) }
        idle()
    }

    /** Drags a slider from its start to its end and lets go. */
    private fun slideToEnd(bar: View) {
        frame(bar)
        val y = bar.height * 0.75f
        touch(bar, MotionEvent.ACTION_DOWN, 0f, y)
        // Moving to twice the width goes past the right edge, which pushes the slider to its
        // maximum.
        touch(bar, MotionEvent.ACTION_MOVE, bar.width * 2f, y)
        touch(bar, MotionEvent.ACTION_UP, bar.width * 2f, y)
    }

    /**
     * The last popup in the list is the one on top. The two !! fail the test when there is no
     * popup or the view is missing from it.
     */
    private fun <T : View> top(id: Int): T = AppSettings.popupWindows.last()!!.contentView.findViewById<T>(id)!!

    private fun Dialog.view(id: Int): View = findViewById<View>(id)!!

    private fun View.view(id: Int): View = findViewById<View>(id)!!

    private fun loadWallpaper(): DataEnsemblePojo = DecryptButterfly().getNotEncryptedData(app, wallpaper)

    private fun storedButterflies() =
        Gson().fromJson(AppDatabase.getDatabase(app).butterflyDao().getButterflyData(wallpaper), DataEnsemblePojo.ButterflyPojo::class.java)

    /**
     * The keys are copied into a list first, so removing them does not disturb the iterator that
     * listed them.
     */
    private fun clearUpdateRules() = config.updateManagement.keys().asSequence().toList().forEach { config.updateManagement.remove(it) }

    @Before
    fun setUp() {
        AppSettings.accessor.clearPopups()
        clearUpdateRules()
        // Every entry of the three change-flag arrays is reset, so a test can assert that all of
        // them turned true.
        listOf(AppSettings.butterfliesChanged, AppSettings.petalsChanged, AppSettings.flowerSpeedChanged).forEach { it.fill(false) }
        val db = AppDatabase.getDatabase(app)
        // With these three rows deleted, loadWallpaper reads no choices stored by an earlier test.
        db.butterflyDao().deleteRecord(wallpaper)
        db.flowersDao().deleteRecord(wallpaper)
        db.petalsDao().deleteRecord(wallpaper)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        anchor = View(activity)
        // The anchor is 1000 x 1400 inside a FrameLayout set as the content, which gives the
        // popups a sized view to attach to.
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 1000, 1400) })
        idle()
    }

    @After
    fun tearDown() {
        AppSettings.accessor.clearPopups()
        clearUpdateRules()
    }

    private fun openList(data: DataEnsemblePojo): RecyclerView {
        ListPopup().showPopup(activity, anchor, data)
        idle()
        val list = top<RecyclerView>(R.id.bffContainer)
        // 4000 x 200 gives the RecyclerView room to lay out its cells, so cell() finds view
        // holders at the indices the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 4000, 200)
        return list
    }

    private fun cell(list: RecyclerView, index: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView

    @Test
    fun butterflyChoiceIsStoredForTheWallpaperAndReloadsTheButterflies() {
        val list = openList(loadWallpaper())
        assertEquals(16, list.adapter!!.itemCount)
        // Cell 5 is not chosen yet, so it shows "-"; choosing it adds the butterfly after the
        // chosen ones, 0 and 1.
        val cell = cell(list, 5)
        assertEquals("-", (cell.view(R.id.nr) as TextView).text)
        cell.view(R.id.bfImage).performClick()
        idle()
        // The butterfly popup opens on top of the list, which makes two.
        assertEquals(2, AppSettings.popupWindows.size)

        // the slider's end is what is left of the 25: 25 - (3 + 2)
        slideToEnd(top<View>(R.id.bfQuantity))
        assertEquals("20", top<TextView>(R.id.quantityText).text)
        // Tapping ok saves the choice for the wallpaper; the rows below are read straight from the
        // database.
        tap(top<View>(R.id.ok))

        val stored = storedButterflies()
        assertEquals(listOf(0, 1, 5), stored.bfChosen)
        assertEquals(listOf(3, 2, 20), stored.bfQuantity)
        // The new butterfly's size is -1, at index 2, the same index as its entry in bfChosen.
        assertEquals(-1f, stored.bfSize[2])
        assertEquals(listOf(3, 2, 20), loadWallpaper().butterfly!!.bfQuantity)
        assertTrue(AppSettings.butterfliesChanged.all { it })
        assertEquals("20", (cell.view(R.id.nr) as TextView).text)
        // the butterfly popup closed itself; the list stays open
        assertEquals(1, AppSettings.popupWindows.size)
        assertNotNull(top<View>(R.id.bffContainer))
    }

    @Test
    fun atTheCapAnotherButterflyOpensTheLimitPopupWhoseRemovalTheLoaderReads() {
        val data = loadWallpaper()
        // Only the in-memory data changes. 23 + 2 = 25 reaches the cap of 25 that the first test's
        // slider showed, so any further butterfly opens the limit popup.
        data.butterfly!!.bfQuantity[0] = 23
        val list = openList(data)
        cell(list, 7).view(R.id.bfImage).performClick()
        idle()
        assertNotNull(top<View>(R.id.remove15))

        // Removing 15 from the 25 leaves 10 in the stored data.
        tap(top<View>(R.id.remove15))
        val left = loadWallpaper().butterfly!!
        assertEquals(10, left.bfQuantity.sum())
        assertEquals(left.bfChosen.size, left.bfSize.size)
        assertEquals(storedButterflies().bfQuantity, left.bfQuantity)
        assertTrue(AppSettings.butterfliesChanged.all { it })
        assertEquals(1, AppSettings.popupWindows.size)
    }

    @Test
    fun unlockDialogWaitingForTheAdClosesWhenItsActivityFinishes() {
        val ads = AdController[app]
        // With no rewarded ad and a load already marked as running, tapping yes leaves the dialog
        // waiting.
        ads.rewardedAd = null
        ads.loadingVideo = true // no ad arrives while it waits
        DialogUnlockPremium().show(activity, Fragment()) {}
        tap(top<View>(R.id.yesPremiumAnswer))
        // Finishing the activity is what has to close the waiting dialog.
        activity.finish()
        val end = System.currentTimeMillis() + 5_000
        // Polls for up to five seconds of real time, running the main looper after each 20 ms
        // sleep, until the stack is empty.
        while (AppSettings.popupWindows.isNotEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        // Reset before the assertion, so the shared AdController is not left marked as loading if
        // the assertion fails.
        ads.loadingVideo = false
        assertEquals(0, AppSettings.popupWindows.size)
    }

    @Test
    fun flowerSpeedAndPetalsStoreTheirValueAndRaiseTheirFlags() {
        val data = loadWallpaper()
        FlowerSpeedPopup().show(activity, anchor, data)
        idle()
        slideToEnd(top<View>(R.id.scroll))
        val dao = AppDatabase.getDatabase(app)
        assertEquals(AppSettings.flowerSpeedRange[1], dao.flowersDao().getFlowerSpeed(wallpaper))
        assertTrue(AppSettings.flowerSpeedChanged.all { it })

        PetalsPopup().show(activity, anchor, data)
        idle()
        // A tap at 99% of the width hits the right end of the petals view.
        tap(top<View>(R.id.petals), 0.99f)
        assertEquals(false, dao.petalsDao().getPetalsPresence(wallpaper))
        assertFalse(loadWallpaper().petals.presenceVar)
        assertTrue(AppSettings.petalsChanged.all { it })

        // each strip's exit closes that strip, not the one on top
        val flowerStrip = AppSettings.popupWindows.first()
        tap(flowerStrip!!.contentView.view(R.id.exit))
        assertFalse(flowerStrip.isShowing)
        assertEquals(1, AppSettings.popupWindows.size)
        assertNotNull(top<View>(R.id.petals))
    }

    @Test
    fun soundPopupStoresTheMelodyChoice() {
        val before = config.melodyPref.getValue()
        CheckBoxPopup().showPopup(activity, anchor)
        idle()
        tap(top<View>(R.id.sound), 0.99f)
        // The tap flips the preference: any non-zero value becomes 0, and 0 becomes 1.
        assertEquals(if (before != 0) 0 else 1, config.melodyPref.getValue())
        assertTrue(AppSettings.restartMusic)
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun fiveStarsOpenTheStoreAndFewerOfferTheFeedbackMail() {
        var rated = 0
        var finished = 0
        RatingDialog().show(activity, "Exit", { rated++ }, { finished++ })
        idle()
        var dialog = latestDialog()
        tap(dialog.view(R.id.s5))
        // nextStartedActivity also takes the intent off the queue, so the later null check sees
        // only what the three-star tap starts.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertEquals(1, rated)
        assertFalse(dialog.isShowing)
        assertTrue(config.rateUsClickedPref.getValue())

        RatingDialog().show(activity, "Exit", { rated++ }, { finished++ })
        idle()
        dialog = latestDialog()
        // Three stars count as a rating but start nothing; they show the comment button instead.
        tap(dialog.view(R.id.s3))
        assertEquals(2, rated)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        val comment = dialog.view(R.id.commentRate)
        assertEquals(View.VISIBLE, comment.visibility)
        tap(comment)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        // Sending feedback leaves the dialog open; only exitRate closes it and calls the finish
        // callback.
        assertTrue(dialog.isShowing)
        tap(dialog.view(R.id.exitRate))
        assertEquals(1, finished)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun houseAdLaterClosesTheDialogAndGoesOnWithTheExit() {
        var finished = 0
        // the house ad is offered once its picture and its size have come from the server
        val size = config.storeInfo.width to config.storeInfo.height
        config.storeInfo.width = 300f
        config.storeInfo.height = 250f
        AdDialog().show(activity) { finished++ }
        config.storeInfo.width = size.first
        config.storeInfo.height = size.second
        idle()
        val dialog = latestDialog()
        tap(dialog.view(R.id.laterHomeAds))
        assertEquals(1, finished)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateDialogShowsOnlyWhenTheServerRulesAsk() {
        val shown = { ShadowDialog.getShownDialogs().size }
        // Counts are taken relative to the start, so only the dialogs this test shows are
        // compared.
        val start = shown()
        // no server answer yet: {} asks for nothing and must not fail
        UpdateDialog().checkForUpdate(activity)
        config.updateManagement.put("requestUpdate", "true").put("versionToCheck", "13").put("sendOnlyTo", "other.app")
        UpdateDialog().checkForUpdate(activity)
        // put overwrites only the keys it names, so requestUpdate stays true. With versionToCheck
        // 12 and this package, nothing shows yet.
        config.updateManagement.put("versionToCheck", "12").put("sendOnlyTo", activity.packageName)
        UpdateDialog().checkForUpdate(activity)
        assertEquals(start, shown())

        // Only versionToCheck changes, back to 13, and with this package the dialog now appears.
        config.updateManagement.put("versionToCheck", "13")
        UpdateDialog().checkForUpdate(activity)
        assertEquals(start + 1, shown())
        assertTrue(latestDialog().isShowing)
    }

    @Test
    fun consentDialogStoresTheChoice() {
        val consent = ConsentInformation.getInstance(app)
        AdsConsentDialog().show(activity)
        idle()
        // The yes answer stores personalized consent both in the app preference and in the consent
        // library.
        tap(latestDialog().view(R.id.yesPrivacy))
        assertEquals(1, config.personalizePref.getValue())
        assertEquals(ConsentStatus.PERSONALIZED, consent.consentStatus)
        assertFalse(latestDialog().isShowing)
    }
}
