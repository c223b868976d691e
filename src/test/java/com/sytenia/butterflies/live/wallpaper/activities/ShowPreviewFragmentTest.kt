/*
 * End-to-end tests of the wallpaper preview, starting from the grid that UserSession reaches
 * through the catalogue server. `open` taps a card and waits for the preview fragment. GlStandIn
 * then calls the fragment's ApplicationListener create and frame methods on this thread, while the
 * main looper is idled between frames, so GL work and UI work interleave in a fixed order. Private
 * fields such as `state`, `data`, `batch` and `petalsPresent` are read by reflection, and
 * assertions are made against them. The @After step closes popups and resets the AppSettings flags
 * and the petals row for id 1000, because all of these outlive a single test.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector3
import com.sytenia.butterflies.live.wallpaper.LwLauncher
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.activities.ShowPreviewFragment.PreviewState
import com.sytenia.butterflies.live.wallpaper.customs.GenericView
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.sytenia.butterflies.live.wallpaper.utilities.AdController
import gl.GlStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowPreviewFragmentTest : UserSession() {
    private val prefs = AppConfig[context]
    private lateinit var preview: ShowPreviewFragment
    private lateinit var renderer: ApplicationListener

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this) as T
    /**
     * A getter, so every read returns the fragment's current state rather than a copy taken once.
     */
    private val state get() = preview.field<PreviewState>("state")

    /** From Begin, the grid's card named [name] is tapped, and the preview's scene is driven as the GL thread drives it. */
    private fun open(name: String, width: Int = 1080, height: Int = 1920) {
        startServer()
        val list = toGrid()
        // rows() returns only laid-out rows, so a card that is not on screen is not found, and
        // first throws NoSuchElementException.
        val card = list.rows().first { it.findViewById<TextView>(R.id.name)?.text == name }
        AppSettings.lastTimestamp = 0 // the host's uptime starts again with each test
        card.findViewById<View>(R.id.image)!!.performClick()
        on("showPreviewFrag")
        preview = activity.supportFragmentManager.findFragmentByTag("showPreviewFrag") as ShowPreviewFragment
        renderer = preview.applicationListener
        // GlStandIn.install has to come before create, because create runs the listener against
        // the size installed here.
        GlStandIn.install(context, width, height) // the resumed view's own graphics have no EGL surface here
        GlStandIn.create(renderer)
        // Waits up to the default 2000 frames for the scene to finish loading; if it never does,
        // the tests' later state assertions fail.
        frames { state == PreviewState.RunNormally }
    }

    /** Back from the preview: it pauses and the grid shows again. */
    private fun back() {
        activity.onBackPressed()
        on("picsScreenFrag")
    }

    /**
     * The condition is checked before each frame, so a condition that already holds runs no frame
     * at all. With the default condition, exactly max frames run; for example, frames(3) renders
     * three.
     */
    private fun frames(max: Int = 2000, until: () -> Boolean = { false }) {
        for (i in 0 until max) {
            if (until()) return
            GlStandIn.frame(renderer)
            Thread.sleep(2) // the asset manager loads on its own threads
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A popup's content, laid out and drawn as its window would. */
    private fun View.frame(): View {
        // The width is fixed at 600 and the height may grow up to 600. The bitmap height is raised
        // to at least 1 because Bitmap.createBitmap throws for a zero dimension.
        measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        layout(0, 0, 600, measuredHeight)
        draw(Canvas(Bitmap.createBitmap(600, maxOf(measuredHeight, 1), Bitmap.Config.ARGB_8888)))
        return this
    }

    private fun View.tap() {
        // The same guard against zero size applies here, for a view that has not been laid out.
        val canvas = Canvas(Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888))
        draw(canvas)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(0L, 0L, action, width / 2f, height / 2f, 0)
            // dispatchTouchEvent, not onTouchEvent, so a view group hands the center-point tap on
            // to the child under it.
            dispatchTouchEvent(e)
            e.recycle()
        }
        repeat(30) { draw(canvas) } // the press ripple runs to its end
        // Runs whatever the tap posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Looked up on each use from the preview's current view, so it throws once that view is gone.
     */
    private val set get() = preview.requireView().findViewById<View>(R.id.showPreviewSet)!!

    @After
    fun forget() {
        // Popups left open by the locked-wallpaper test would otherwise carry into the next test's
        // AppSettings.popupWindows.
        AppSettings.accessor.clearPopups()
        AppSettings.keepPreviewOpen = false
        AppSettings.previewHeight = 0
        AppSettings.restartScene.fill(false); AppSettings.petalsChanged.fill(false)
        val db = AppDatabase.getDatabase(context)
        // 1000 is the id that the petals step of the settings test writes to.
        db.petalsDao().deleteRecord(1000)
    }

    @Test
    fun basicWallpaperRunsItsSceneAndSetsItAsTheWallpaper() {
        open("Meadow")
        assertEquals(PreviewState.RunNormally, state)
        assertEquals(View.VISIBLE, set.visibility)
        frames(3)
        assertEquals(PreviewState.RunNormally, state)

        set.tap()
        // Two frames give the preview time to act on the tap before its state is read.
        frames(2)
        assertEquals(PreviewState.LwLaunched, state)
        // where the wallpaper service reads its choice, and its rebuild flag
        assertEquals("basic", prefs.picTypePref.getValue())
        // Choosing Meadow stores the type "basic" and the picture id 0 for the service to read.
        assertEquals(0, prefs.picIdsPref.getValue())
        assertTrue(AppSettings.restartScene[1])
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.action)
        assertEquals(LwLauncher::class.java.name,
            picker.getParcelableExtra<android.content.ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className)
        back()
    }

    @Test
    fun landscapeSurfaceWithoutTurnDrawsInPlace() {
        open("Meadow", 1920, 1080)
        assertEquals(PreviewState.RunNormally, state)
        // On a landscape surface the batch is drawn with no translation, so the transform's
        // translation stays the zero vector.
        assertEquals(Vector3(), preview.field<SpriteBatch>("batch").transformMatrix.getTranslation(Vector3()))
        back()
    }

    @Test
    fun settingsChangesReachTheRunningSceneAndResetRebuildsIt() {
        open("Meadow")
        // petals off, as the petals popup (PopupsTest) stores it, sets it in the scene's data and raises the flag:
        // the running preview takes it up on its next frame
        AppDatabase.getDatabase(context).petalsDao().storePetalPresence(1000, false)
        preview.field<DataEnsemblePojo>("data").petals.presenceVar = false
        AppSettings.petalsChanged[0] = true
        frames(1)
        // One frame is enough for the running scene to take in the change: it clears the flag and
        // reads the new presence into the renderer.
        assertFalse(AppSettings.petalsChanged[0])
        assertFalse(renderer.field<Boolean>("petalsPresent"))

        // reset: the stored choices go and the scene is built again from the start
        preview.requireView().findViewById<View>(R.id.resetAll)!!.tap()
        assertNull(AppDatabase.getDatabase(context).petalsDao().getPetalsPresence(1000))
        frames(1)
        // A single frame after the reset puts the preview back to Init; the next call then runs
        // the full rebuild until RunNormally.
        assertEquals(PreviewState.Init, state)
        frames { state == PreviewState.RunNormally }
        assertEquals(PreviewState.RunNormally, state)
    }

    @Test
    fun lockedPremiumWallpaperStaysLockedUntilTheRewardedAdIsWatched() {
        // Sets the lock for index 0. The reads below default to true, so a missing entry also
        // counts as locked.
        prefs.putIndexedBool("lockedW", 0, true)
        AdController[context].apply { loadingVideo = false; rewardedAd = null } // no load left over from another test
        open("Sunset")
        set.tap()
        frames(2)
        // the unlock dialog instead of the picker
        assertEquals(PreviewState.RunNormally, state)
        assertNull(shadowOf(activity).nextStartedActivity)
        // single() throws unless exactly one popup is open. frame() lays out the dialog's content
        // so its buttons have a size to be tapped at.
        val dialog = AppSettings.popupWindows.single()!!.contentView.frame()
        assertTrue(prefs.getIndexedBool("lockedW", 0, true))

        // watching the rewarded ad unlocks it, and "set" now goes on to the picker
        dialog.findViewById<GenericView>(R.id.yesPremiumAnswer)!!.tap()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the answer has been handled, the same index reads as unlocked, and the next set tap
        // goes on to the picker.
        assertFalse(prefs.getIndexedBool("lockedW", 0, true))
        set.tap()
        frames(2)
        assertEquals(PreviewState.LwLaunched, state)
        assertEquals("premium", prefs.picTypePref.getValue())
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).nextStartedActivity.action)
        back()
    }
}
