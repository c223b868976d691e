/*
 * Robolectric tests of the Settings activity, driven through the stored state it reads and writes.
 * Each test writes rows for the id `tier` and sets AppSettings.runningTier before building the
 * activity, because the activity decides on setup which sections to show and what values they
 * start with. Taps on its custom controls are then checked against three places: the melodyPref in
 * AppConfig, the flower and petal DAOs, and the AppSettings change flags. AppSettings fields are
 * process-wide statics, so the @After step clears them and deletes this id's rows to keep one
 * test's state out of the next.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getDatabase(ctx)
    private val tier = 1777 // the running wallpaper, as the service records it

    @After
    fun forget() {
        // Deleting both rows means a test that stores nothing finds no values for this id, which
        // is the case the hiding test relies on.
        db.flowersDao().deleteRecord(tier)
        db.petalsDao().deleteRecord(tier)
        AppSettings.petalsChanged.fill(false)
        AppSettings.flowerSpeedChanged.fill(false)
        AppSettings.restartMusic = false
        AppSettings.keepPreviewOpen = false
    }

    private fun View.tap(x: Float, y: Float) {
        // Gives the view a fixed 1000x200 size and one draw before any touch, so the x and y
        // passed in are positions in that 1000x200 area.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 200)
        draw(Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)))
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // The events go straight to the view's onTouchEvent, not through a parent's dispatch,
            // and each one is recycled once it has been handled.
            MotionEvent.obtain(0L, 0L, action, x, y, 0).also { onTouchEvent(it) }.recycle()
    }

    private fun open(): Settings {
        // This must be set before buildActivity, because setup() runs the activity through create,
        // start and resume, and the screen reads the id there.
        AppSettings.runningTier = tier
        return Robolectric.buildActivity(Settings::class.java).setup().get()
    }

    @Test
    fun showsTheRunningWallpapersControlsAndStoresChanges() {
        AppConfig.get(ctx).melodyPref.setValue(1)
        db.flowersDao().storeFlowerSpeed(tier, 0.01f)
        db.petalsDao().storePetalPresence(tier, true)
        val a = open()
        val sound = a.requireViewById<View>(R.id.soundLayout)
        val flowers = a.requireViewById<View>(R.id.flowersLayout)
        val petals = a.requireViewById<View>(R.id.petalsLayout)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(sound, flowers, petals).map { it.visibility })

        // With the view 1000 wide, x = 990 lands at the far right end; the melody value was set to
        // 1 above, so one tap must turn it to 0.
        a.requireViewById<View>(R.id.soundCheckBox).tap(990f, 100f)
        assertEquals(0, AppConfig.get(ctx).melodyPref.getValue())
        assertTrue("the music player resets", AppSettings.restartMusic)

        // the bar maps to the flowerSpeedRange: all the way right is the fastest speed
        a.requireViewById<View>(R.id.flowersSpeed).tap(2000f, 150f)
        // x = 2000 is past the 1000-wide layout, so the stored speed must be the top of the range
        // and not a value past it.
        assertEquals(AppSettings.flowerSpeedRange[1], db.flowersDao().getFlowerSpeed(tier)!!, 1e-6f)
        assertTrue(AppSettings.flowerSpeedChanged.all { it })

        a.requireViewById<View>(R.id.petalsCheckBox).tap(990f, 100f)
        assertEquals(false, db.petalsDao().getPetalsPresence(tier))
        assertTrue(AppSettings.petalsChanged.all { it })
    }

    @Test
    fun hidesTheSectionsWithNoStoredValues() {
        val a = open()
        assertEquals(View.GONE, a.requireViewById<View>(R.id.flowersLayout).visibility)
        assertEquals(View.GONE, a.requireViewById<View>(R.id.petalsLayout).visibility)
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.soundLayout).visibility)
        // With no stored rows, opening the screen must not raise the index-1 change flags.
        assertFalse(AppSettings.petalsChanged[1] || AppSettings.flowerSpeedChanged[1])
    }
}
