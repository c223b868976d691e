/*
 * Runs the live wallpaper through WallpaperHost and checks which data it renders, how it handles a
 * landscape surface, and how each AppSettings change flag moves LwLauncher between its states. The
 * flag test writes records for wallpaper 1000 into the app database, and forget deletes them after
 * every test so that later runs read the shipped data again.
 */
package com.sytenia.butterflies.live.wallpaper

import app.wallpaper.AppSettings
import com.badlogic.gdx.math.Vector3
import com.google.gson.Gson
import com.sytenia.butterflies.live.wallpaper.LwLauncher.LauncherState
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LwLauncherTest {
    private val db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())

    @After
    fun forget() {
        db.butterflyDao().deleteRecord(1000)
        db.flowersDao().deleteRecord(1000)
        db.petalsDao().deleteRecord(1000)
    }

    @Test
    fun rendersTheWallpaperNamedInThePrefs() {
        // Type basic with id 1 selects wallpaper 1001, and id 0 selects 1000, the id under which
        // the database records below are written.
        val host = WallpaperHost.start("basic", 1).running()
        assertEquals(LauncherState.RunNormally, host.state)
        assertEquals(1001, host.renderer.ensemble!!.id)
        // the settings screen edits the running wallpaper
        assertEquals(1001, AppSettings.runningTier)
        // The background sprite is sized to the 1080 px width of the surface.
        assertEquals(1080f, host.renderer.backgroundSprite!!.width)
        host.frames(5)
        assertEquals(host.describe(), LauncherState.RunNormally, host.state)
    }

    @Test
    fun landscapeSurfaceWithoutTurnDrawsInPlace() {
        val host = WallpaperHost.start("basic", 0, 1920, 1080).running()
        // The wider-than-tall surface is recorded as displayRotation 3, yet the batch keeps a zero
        // translation, so the scene is drawn in place.
        assertEquals(3, AppSettings.displayRotation)
        assertEquals(Vector3(), host.renderer.spriteBatch!!.transformMatrix.getTranslation(Vector3()))
    }

    @Test
    fun eachSettingsFlagDoesItsReload() {
        val host = WallpaperHost.start("basic", 0).running()
        val first = host.renderer.ensemble

        AppSettings.restartScene[1] = true
        // A restart flag sends the launcher back to Init on the next frame, and the ensemble is
        // then rebuilt from the data and the flag is cleared.
        host.frames(1)
        assertEquals(LauncherState.Init, host.state)
        host.running()
        assertNotSame("rebuilt from the data", first, host.renderer.ensemble)
        assertFalse(AppSettings.restartScene[1])

        // The choice is edited on the running ensemble and saved as JSON under 1000, so the reload
        // reads it back from the database.
        val choice = host.renderer.ensemble!!.butterfly!!.apply { bfChosen = arrayListOf(5); bfQuantity = arrayListOf(3); bfSize = arrayListOf(1f) }
        db.butterflyDao().insertButterflyData(1000, Gson().toJson(choice))
        val bfe = host.renderer.butterflyScene
        AppSettings.butterfliesChanged[1] = true
        host.frames(1)
        assertEquals(LauncherState.ReloadButterfly, host.state)
        val data = host.renderer.ensemble
        host.running()
        // ReloadButterfly keeps the ensemble object and builds only a new butterfly scene.
        assertSame("reloaded, not restarted", data, host.renderer.ensemble)
        assertNotSame(bfe, host.renderer.butterflyScene)
        assertEquals(listOf(5), host.renderer.ensemble!!.butterfly!!.bfChosen)

        db.petalsDao().storePetalPresence(1000, false)
        AppSettings.petalsChanged[1] = true
        // Waits for both the cleared flag and RunNormally rather than for a fixed number of
        // frames.
        host.frames { !AppSettings.petalsChanged[1] && it.state == LauncherState.RunNormally }
        assertFalse(host.renderer.ensemble!!.petals.presenceVar)

        db.flowersDao().storeFlowerSpeed(1000, 0.5f)
        AppSettings.flowerSpeedChanged[1] = true
        host.frames { !AppSettings.flowerSpeedChanged[1] && it.state == LauncherState.RunNormally }
        assertEquals(0.5f, host.renderer.ensemble!!.flowers.fwSpeed!!, 0f)

        // Five more frames must pass with no flag set again and the launcher still running
        // normally.
        host.frames(5)
        assertEquals(host.describe(), LauncherState.RunNormally, host.state)
        assertFalse(AppSettings.butterfliesChanged[1] || AppSettings.petalsChanged[1] || AppSettings.flowerSpeedChanged[1])
    }
}
