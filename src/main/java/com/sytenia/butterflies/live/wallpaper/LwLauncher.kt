/*
 * Runs a libGDX live wallpaper whose renderer steps through a state machine once per frame. Init
 * records the surface size. LoadEssentials reads settings and wallpaper data, then builds the
 * camera, lights and sprite loader. Wait draws a loading stage until the sprites finish, and
 * RunNormally draws the 2D background, petals and flowers and then the 3D butterflies. Caught
 * exceptions and several failure callbacks move to NeedRestart, which returns to Init through a
 * one-second timer, while flags in AppSettings such as sceneSetUp, restartScene and the change
 * arrays steer the renderer between frames.
 */
package com.sytenia.butterflies.live.wallpaper

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.os.SystemClock
import android.view.SurfaceHolder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.FrameScaler
import app.wallpaper.OneSecondTimer
import app.wallpaper.ResizeWatcher
import app.wallpaper.RotationTracker
import app.wallpaper.WallpaperContext

import app.player.AssetStage
import app.player.MusicPlayer
import app.player.SpriteLoader

import butterflies.ButterflyEnsemble
import butterflies.FlowerEnsemble
import butterflies.PetalSystem

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.DecryptButterfly
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.system.exitProcess

/**
 * Hosts the engine and the renderer. onCreateApplication must assign context and music before the
 * renderer is handed to libGDX, because the renderer reads both.
 */
class LwLauncher : AndroidLiveWallpaperService() {
    // essential members
    //----------------------------------------------------------------
    private var renderer: LiveRenderer? = null // draws the wallpaper
    /**
     * Assigned only in onCreateApplication, which is why the engine's onResume checks
     * isInitialized before using it.
     */
    private lateinit var context: Context // application context
    /**
     * Set in Init from the graphics size and independent of orientation: a 1080x2340 surface gives
     * maxSide 2340 and minSide 1080 in either orientation.
     */
    private var maxSide = 0 // longer side of the surface
    private var minSide = 0 // shorter side of the surface
    private lateinit var music: MusicPlayer
    /**
     * Written by the renderer, by callbacks handed to loaders and players, and by onDestroy.
     * drawFrame branches on it every frame.
     */
    private var state = LauncherState.Init
    @Volatile
    private var visible = false

    // app enums & classes
    //----------------------------------------------------------------
    enum class LauncherState { // represents app states
        Init,  // waits for a valid surface size
        LoadEssentials,  // loads settings, data and resources
        Wait,  // waits until the sprites are loaded
        ReloadButterfly,  // reloading the butterfly sprites
        NeedRestart,  // something failed, restart from Init
        RunNormally // draws the wallpaper
    }

    /**
     * Extends the libGDX wallpaper engine to record the last surface size in AppSettings. Each
     * override still calls the base method, so libGDX keeps handling the engine lifecycle.
     */
    inner class LiveEngine : AndroidWallpaperEngine() {

        public override fun onResume() {
            // Passes whether this engine is a preview, and is skipped while context is not yet
            // assigned.
            if (this@LwLauncher::context.isInitialized) WallpaperContext.closePreviewSoon(context, isPreview)
            visible = true
            super.onResume()
        }

        public override fun onPause() {
            super.onPause()
            visible = false
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Only a nonzero height that differs from maxSide is recorded. With maxSide 2340, a
            // 1080x2340 portrait surface is skipped, while 2340x1080 has height 1080 and is
            // recorded.
            if (height != 0 && maxSide != height) {
                if (isPreview) {
                    // lastSurfaceHeight and lastSurfaceWidth still hold the height and width from the
                    // previous change here, because they are overwritten just below.
                    if ((AppSettings.lastSurfaceHeight > AppSettings.lastSurfaceWidth && width > height) //
                        || (AppSettings.lastSurfaceWidth > AppSettings.lastSurfaceHeight && height > width)
                    ) {
                        // A flip in preview, for example from a stored 1080x2340 to a new
                        // 2340x1080, is what sets keepPreviewOpen.
                        AppSettings.keepPreviewOpen = true
                    }
                }
                AppSettings.lastSurfaceHeight = height
                AppSettings.lastSurfaceWidth = width
            }
            // Reached for every change, including a zero height, after AppSettings has been
            // updated.
            super.onSurfaceChanged(holder, format, width, height)
        }
    }

    // our app runs here
    inner class LiveRenderer() : ApplicationAdapter(), InputProcessor {
        //----------------------------------------------------------------
        var surfaceWidth = 0
        /**
         * Copied from Gdx.graphics in Init and kept in the current orientation. It is passed to
         * the camera and to resizeWatcher, which compares it with the live surface.
         */
        var surfaceHeight = 0

        //----------------------------------------------------------------
        var spriteBatch: SpriteBatch? = null
        var backgroundSprite: Sprite? = null // background sprite
        var ensemble: DataEnsemblePojo? = null // decrypted wallpaper data
        /**
         * nextFrameScale supplies the delta handed to petals and flowers on each drawn frame.
         */
        val timer = FrameScaler() // for timing
        /**
         * Used in Wait and RunNormally. Its first callback moves to NeedRestart and its second
         * returns to Init.
         */
        val resizeWatcher = ResizeWatcher()
        var screenOff = false // true while the screen is off
        var pm: PowerManager? = null // checks Android screen state
        /**
         * Derived in initialize: basic gives 1000 plus the picture id, premium gives 2000 plus the
         * id, and any other type gives 1000.
         */
        var liveTier = 0 // id of the wallpaper data to load
        var loader: AssetStage? = null // shown until the sprites are ready
        /**
         * Created in initialize. RunNormally reads it, and that state is reached only after
         * initialize has run.
         */
        lateinit var tilt: RotationTracker
        lateinit var camera: PerspectiveCamera // camera for the butterflies
        var modelBatch: ModelBatch? = null // Butterflies
        var lights: Environment? = null // static lighting
        var butterflyScene: ButterflyEnsemble? = null // our Butterflies 3D model
        private var assets: SpriteLoader? = null // loaded sprites
        private var flowers: FlowerEnsemble? = null // Falling flowers
        private var petals: PetalSystem? = null // Falling petals
        /**
         * Chosen from the ensemble when the scene is finished. flowers is built only while this is
         * true, so the flower branches test this flag before touching flowers.
         */
        var flowersPresent = false // flowers shown
        private var petalsPresent = false // petals shown
        private lateinit var settings: AppConfig // holds settings
        /**
         * Gates the way back from NeedRestart, so a failing setup is retried no faster than once
         * per second.
         */
        private val restartTimer = OneSecondTimer()

        //----------------------------------------------------------------
        override fun create() {
            // Starts from Init, so the first frames wait until the surface reports a nonzero
            // height.
            super.create()
            state = LauncherState.Init
            Gdx.input.inputProcessor = this
        }

        /**
         * Builds the camera from the ensemble's camera values and adjusts it, and the sprite
         * batch, for a landscape or square surface. It then sets up the model batch and lighting
         * and starts the sprite loader. On success the state becomes Wait, and on any exception it
         * becomes NeedRestart. ensemble and spriteBatch must already be set, as initialize does
         * just before calling this.
         */
        private fun setupScene() {
            try {
                camera =  // camera where it shines
                    PerspectiveCamera(
                        ensemble!!.camera.camAngleWide, surfaceWidth.toFloat(), surfaceHeight.toFloat()
                    ).apply {
                        // The camera is raised by camVerticalTransl here and lowered by the same
                        // amount after the landscape turn, so the rotation and scaling happen
                        // about the raised position.
                        position.y = ensemble!!.camera.camPosY + ensemble!!.camera.camVerticalTransl
                        position.z = ensemble!!.camera.camPosZ
                        near = 1f
                        // The far plane reaches 500 units beyond camFar, with the near plane fixed
                        // at 1.
                        far = ensemble!!.camera.camFar + 500
                        lookAt(ensemble!!.camera.camLookAt[0], ensemble!!.camera.camLookAt[1], ensemble!!.camera.camLookAt[2])
                    }
                // A portrait surface keeps the camera as built; only width greater than or equal
                // to height is adjusted.
                if (surfaceWidth >= surfaceHeight) {
                    val cameraOffset = when (AppSettings.displayRotation) {
                        1 -> 90
                        2 -> -90
                        else -> 0
                    }
                    // Spins the camera about the axis from its position toward the origin.
                    // displayRotation 1 gives +90°, displayRotation 2 gives -90°, and any other value
                    // gives 0.
                    camera.rotateAround(Vector3(0f, 0f, 0f), Vector3(0f, -camera.position.y, -camera.position.z), cameraOffset.toFloat())
                    // Scales the camera transform by height times 1.3 divided by width. For
                    // 2340x1080 that is 1080 * 1.3 / 2340 = 0.6.
                    camera.transform(Matrix4().scl(surfaceHeight * 1.3f / surfaceWidth))
                    // Rotates the sprite batch by the same offset around z. A 90° turn moves the
                    // portrait-sized drawing to negative x, so it is shifted back by maxSide. A
                    // -90° turn moves it to negative y, so it is shifted back by minSide. With no
                    // turn it stays where it is.
                    spriteBatch!!.setTransformMatrix(Matrix4().setToRotation(0f, 0f, 1f, cameraOffset.toFloat())
                        .trn(if (sign(cameraOffset.toFloat()) > 0) Vector3(maxSide.toFloat(), 0f, 0f) else Vector3(
                            0f, (if (cameraOffset < 0) minSide else 0)
                                .toFloat(), 0f
                        )))
                }
                // correction here
                camera.translate(0f, -ensemble!!.camera.camVerticalTransl, 0f)
                // Recomputes the projection and view matrices after all the moves above.
                camera.update()

                // prepare
                modelBatch = ModelBatch()
                lights = Environment()
                // The ambient colour uses the first three entries of bfAmbientLight with alpha 1.
                // The directional light uses one grey level for all three channels, with direction
                // (2, 1, 1).
                val butterflyColor = ensemble!!.butterfly!!.bfAmbientLight
                val dirLight = ensemble!!.butterfly!!.bfDirLight
                lights!!.set(ColorAttribute(ColorAttribute.AmbientLight, butterflyColor[0], butterflyColor[1], butterflyColor[2], 1f))
                lights!!.add(DirectionalLight().set(dirLight, dirLight, dirLight, 2f, 1f, 1f))
                try {
                    // The callback handed to SpriteLoader moves to NeedRestart, and the check
                    // below keeps that state from being overwritten by Wait.
                    assets = SpriteLoader(context, ensemble!!, true) {
                        state = LauncherState.NeedRestart
                    }
                } catch (r: NullPointerException) {
                    // A null pointer from the loader is logged and reported without leaving
                    // setupScene, so the code below still runs.
                    r.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(r)
                    state = LauncherState.NeedRestart
                }

                // wait for the sprites, unless a failure above already asked for a restart
                if (state != LauncherState.NeedRestart) state = LauncherState.Wait
                // Clears sceneSetUp, the guard that initialize tests, so a later LoadEssentials
                // runs the full setup again.
                AppSettings.sceneSetUp = false
            } catch (r: Exception) {
                // Any other failure also clears sceneSetUp, so the next LoadEssentials rebuilds
                // everything.
                AppSettings.sceneSetUp = false
                r.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(r)
                state = LauncherState.NeedRestart
            }
        }

        /**
         * Used while the screen is off: the render thread sleeps 150 ms instead of drawing, which
         * keeps the loop to about seven iterations a second. An interrupt only prints the trace.
         */
        private fun pauseBriefly() {
            screenOff = true
            try {
                Thread.sleep(150L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        // at most every two seconds, restarts if a texture went missing
        private fun checkAssetsReady() {
            // lastCheckTime holds when the next check is due. A texture width of 1 or less counts
            // as lost. images and butterflies count as fine when they are null, but an empty
            // butterfly list counts as lost.
            if (SystemClock.uptimeMillis() > lastCheckTime) {
                val backgroundOk = backgroundSprite!!.texture.width > 1
                val images = assets!!.images
                val imagesOk = if (images != null) images.textures.elementAt(0).width > 1 else true
                val butterflies = assets!!.butterflies
                val butterfliesOk = if (butterflies != null) butterflies.isNotEmpty() && butterflies[0].textures.elementAt(0).width > 1 else true
                // A pass pushes the next check two seconds ahead. A failure sets it to the current
                // time and moves to NeedRestart.
                if (backgroundOk && imagesOk && butterfliesOk) lastCheckTime = SystemClock.uptimeMillis() + 2_000 else {
                    lastCheckTime = SystemClock.uptimeMillis()

                    state = LauncherState.NeedRestart
                }
            }
        }

        override fun render() {
            super.render()
            // pm stays null until initialize, so before then the screen counts as on. After that,
            // isInteractive decides.
            screenOff = pm?.let { !it.isInteractive } ?: false
            if (screenOff) // screen is off
                pauseBriefly()
            else drawFrame()
        }

        override fun pause() {

        }

        override fun resume() {

        }

        override fun resize(width: Int, height: Int) {}

        /**
         * Starts at zero, so the first call to checkAssetsReady in RunNormally runs its check at
         * once.
         */
        private var lastCheckTime = 0L

        //----------------------------------------------------------------
        override fun dispose() {
            // Releases everything through disposeAssets when libGDX tears down the renderer.
            disposeAssets()
        }

        /**
         * Releases the batches, scene, loaded sprites and loading stage, and drops the ensemble,
         * so initialize can rebuild from scratch. Each field is nulled after disposal, so a second
         * call skips them.
         */
        private fun disposeAssets() {
            spriteBatch?.dispose()
            spriteBatch = null
            modelBatch?.dispose()
            modelBatch = null
            butterflyScene?.dispose()
            butterflyScene = null
            assets?.releaseResources()
            assets = null
            loader?.dispose()
            loader = null
            ensemble = null
        }

        /**
         * Clears the viewport and then runs one step of the state machine. Most branches change
         * state and return, so a change takes effect on the next frame.
         */
        private fun drawFrame() {
            screenOff = false

            Gdx.gl.glViewport(0, 0, Gdx.graphics.width, Gdx.graphics.height)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f)
            when (state) {
                LauncherState.Init -> {
                    // wait for a valid resolution
                    if (Gdx.graphics.height != 0) {
                        // maxSide and minSide ignore orientation, while surfaceWidth and
                        // surfaceHeight keep the current one.
                        maxSide = max(Gdx.graphics.width, Gdx.graphics.height)
                        minSide = min(Gdx.graphics.width, Gdx.graphics.height)
                        surfaceWidth  = Gdx.graphics.width
                        surfaceHeight = Gdx.graphics.height
                        state = LauncherState.LoadEssentials
                    }
                }

                // initialize moves on by itself, because setupScene always ends by setting Wait or
                // NeedRestart.
                LauncherState.LoadEssentials -> initialize()
                LauncherState.Wait -> {
                    spriteBatch?.let {
                        loader?.draw(it) // loading.
                    }
                    // The second callback clears sceneSetUp before Init, so the new size triggers
                    // a full setup.
                    resizeWatcher.handleResize(
                            context, surfaceWidth, surfaceHeight,
                            { state = LauncherState.NeedRestart },
                            {
                                AppSettings.sceneSetUp = false
                                state = LauncherState.Init
                            })
                    // once ready, prepare final graphics
                    //----------------------------------
                    if (assets!!.tryFinish() && ensemble != null && state == LauncherState.Wait) {
                        state = LauncherState.RunNormally
                        backgroundSprite = assets!!.background
                        // The background always spans minSide by maxSide, a portrait rectangle. On
                        // a landscape surface it relies on the sprite batch rotation set in
                        // setupScene.
                        backgroundSprite!!.setBounds(0f, 0f, minSide.toFloat(), maxSide.toFloat())
                        butterflyScene = ButterflyEnsemble(ensemble!!, assets!!)
                        flowersPresent = ensemble!!.flowers.presence
                        if (flowersPresent) flowers = FlowerEnsemble(minSide, maxSide, ensemble!!, assets!!)
                        petalsPresent = ensemble!!.petals.presenceVar
                        if (petalsPresent) petals = PetalSystem(minSide, maxSide, ensemble!!, assets!!) {
                            state = LauncherState.NeedRestart
                        }
                        // The loading stage is no longer needed once the scene exists.
                        loader?.dispose()
                        loader = null
                    }
                }

                // Entered from RunNormally after reloadButterflies has started. The loader is
                // shown until the assets finish, then the butterflies are loaded and the scene is
                // rebuilt.
                LauncherState.ReloadButterfly -> {
                    spriteBatch?.let {
                        loader?.draw(it)
                    }
                    // While assets is null or unfinished, the renderer stays here and draws only
                    // the loader.
                    if (assets != null) if (assets!!.tryFinish() && ensemble != null) {
                        assets!!.loadButterflies()
                        butterflyScene = ButterflyEnsemble(ensemble!!, assets!!)
                        loader?.dispose()
                        loader = null
                        state = LauncherState.RunNormally
                    }
                }

                LauncherState.NeedRestart -> {
                    // The return to Init is gated by restartTimer. sceneSetUp is cleared first
                    // so setup runs again.
                    restartTimer.checkOneSecond {
                        AppSettings.sceneSetUp = false
                        state = LauncherState.Init
                    }
                }

                LauncherState.RunNormally -> {
                    val s = AppSettings
                    // Index 1 of restartScene and of each change array is the entry this renderer
                    // reads and clears. Every handled change returns, so at most one is handled
                    // per frame and that frame draws nothing.
                    if (s.restartScene[1]) {
                        state = LauncherState.Init
                        s.restartScene[1] = false
                        return
                    }
                    if (s.butterfliesChanged[1]) { // reload the Butterflies
                        // The old scene is released, and a fresh AssetStage is shown as the loader
                        // while the butterflies reload.
                        state = LauncherState.ReloadButterfly
                        butterflyScene?.dispose()
                        butterflyScene = null

                        assets!!.reloadButterflies {
                            state = LauncherState.NeedRestart
                        }
                        loader = AssetStage(minSide.toFloat(), maxSide.toFloat())
                        s.butterfliesChanged[1] = false
                        return
                    }
                    // petals switched on or off
                    if (s.petalsChanged[1]) {
                        // A stored presence from the database replaces the ensemble value. When
                        // none is stored, the current value stays.
                        val pbPetalsPresence = AppDatabase.getDatabase(context)
                            .petalsDao()
                            .getPetalsPresence(ensemble!!.id)
                        if (pbPetalsPresence != null) {
                            ensemble!!.petals.presenceVar = pbPetalsPresence
                        }
                        petalsPresent = ensemble!!.petals.presenceVar
                        // The petal system is created once and then kept. Turning petals off only
                        // stops drawing via petalsPresent.
                        if (petalsPresent && petals == null) petals = PetalSystem(minSide, maxSide, ensemble!!, assets!!) {
                            state = LauncherState.NeedRestart
                        }
                        s.petalsChanged[1] = false
                        return
                    }
                    // flower speed changed
                    if (s.flowerSpeedChanged[1]) {
                        // flowers is built together with flowersPresent set to true, so the speed
                        // is refreshed only when it exists.
                        if (flowersPresent) {
                            // A stored speed replaces fwSpeed as a float before refreshSpeed is
                            // called. When none is stored, the flowers are refreshed with the
                            // current value.
                            val fwSpeed = AppDatabase.getDatabase(context)
                                .flowersDao()
                                .getFlowerSpeed(ensemble!!.id)
                            if (fwSpeed != null) {
                                ensemble!!.flowers.fwSpeed = fwSpeed.toFloat()
                            }
                            flowers!!.refreshSpeed()
                        }
                        s.flowerSpeedChanged[1] = false
                        return
                    }

                    // check if tilting affected us
                    if (tilt.updateRotation()) {
                        state = LauncherState.Init
                        return
                    }

                    try {
                        // Checked before drawing, so a size change restarts or reinitialises
                        // instead of drawing with stale dimensions.
                        resizeWatcher.handleResize(context, surfaceWidth, surfaceHeight,
                                { state = LauncherState.NeedRestart }, { state = LauncherState.Init })
                        checkAssetsReady()
                        // Skips drawing if handleResize or checkAssetsReady changed the state
                        // during this frame.
                        if (state == LauncherState.RunNormally) {
                            val deltaTime = timer.nextFrameScale()
                            spriteBatch!!.begin()
                            // The background is drawn without blending, and blending is turned
                            // back on for the petals and flowers drawn over it.
                            spriteBatch!!.disableBlending()
                            backgroundSprite!!.draw(spriteBatch)
                            spriteBatch!!.enableBlending()
                            if (petalsPresent) petals!!.updateAndDraw(spriteBatch!!, deltaTime)
                            if (flowersPresent) flowers!!.updateAndDraw(spriteBatch!!, deltaTime)
                            spriteBatch!!.end() // 2D first
                            modelBatch!!.begin(camera) // then 3D on a separate batch
                            butterflyScene!!.render(modelBatch!!, lights!!)
                            modelBatch!!.end()
                            // Runs once per drawn frame, and its callback moves to NeedRestart.
                            music.onFrame(true) {
                                state = LauncherState.NeedRestart
                            }
                        }
                    } catch (r: Exception) {
                        // An exception anywhere in the frame is reported and leads to NeedRestart,
                        // so the render loop keeps going.
                        r.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(r)
                        state = LauncherState.NeedRestart
                    }
                }
                else -> {}
            }
        }

        // called in state LoadEssentials
        private fun initialize() {
            // Reads the chosen picture from AppConfig, derives liveTier, loads that tier's
            // ensemble and hands off to setupScene, which sets the next state.
            val s = AppSettings
            // Setup runs only while sceneSetUp is false. Every path back to Init clears it
            // first.
            if (!s.sceneSetUp) {
                // A zero height at this point broadcasts closeApp, using the package name as
                // prefix, and ends the process.
                if (Gdx.graphics.height == 0) {
                    // no valid surface: ask the app to close and exit
                    s.sceneSetUp = false
                    val broadcaster = LocalBroadcastManager.getInstance(context.applicationContext)
                    broadcaster.sendBroadcast(Intent(context.packageName + ".closeApp"))
                    exitProcess(0)
                } else {
                    // Set before the setup work, and setupScene clears it again when it finishes.
                    s.sceneSetUp = true

                    pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // The previous batches and scene are released before new ones are made, so a
                    // restart does not keep the old objects.
                    disposeAssets()
                    spriteBatch = SpriteBatch()
                    tilt = RotationTracker(context)
                    try {
                        loader = AssetStage(minSide.toFloat(), maxSide.toFloat())
                    } catch (r: Exception) {
                        r.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(r)
                        // Setup continues after a failure here. setupScene sets Wait only when the
                        // state is not already NeedRestart, so NeedRestart is kept.
                        state = LauncherState.NeedRestart
                    }
                    // hold settings
                    settings = AppConfig.getInstance(context.applicationContext)
                    music.reset()
                    s.restartScene[1] = false
                    val picType = settings.picTypePref.getValue()
                    val picId = settings.picIdsPref.getValue()
                    // For example, basic with picId 5 gives 1005, premium with picId 5 gives 2005,
                    // and an unknown type gives 1000 whatever the id.
                    liveTier = if (picType == "basic") {
                        1000 + picId
                    } else if (picType == "premium") //
                    {
                        picId + 2000
                    } else {
                        1000
                    }
                    val butterfly = DecryptButterfly()
                    // isReady chooses between getNotEncryptedData and getEncryptedData for the
                    // same tier.
                    ensemble = if (settings.isReady) {
                        butterfly.getNotEncryptedData(context, liveTier)
                    } else {
                        butterfly.getEncryptedData(context, liveTier)
                    }
                    setupScene()
                    // runningTier (read by Settings) is recorded only after
                    // setupScene has run for this tier.
                    s.runningTier = liveTier
                }
            }
        }

        /**
         * Touch, mouse, scroll and key-up events return false, leaving them unhandled for any
         * other processor.
         */
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return false
        }

        override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
            return false
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return false
        }

        override fun keyTyped(character: Char): Boolean {
            return false
        }

        override fun scrolled(amountX: Float, amountY: Float): Boolean {
            return false
        }

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
            return false
        }

        override fun keyUp(keycode: Int): Boolean {
            return false
        }

        override fun keyDown(keycode: Int): Boolean {
            return true
        }

        override fun touchCancelled(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return false
        }
    }

    // launcher methods
    //----------------------------------------------------------------
    override fun onCreateEngine(): Engine {
        // Every engine is a LiveEngine, so surface sizes are recorded before libGDX handles them.
        return LiveEngine()
    }

    override fun onCreateApplication() {
        super.onCreateApplication()
        // Compass, wakelock, accelerometer and gyroscope are all turned off for this wallpaper.
        val config = AndroidApplicationConfiguration() // libGDX
        config.useCompass = false
        config.useWakelock = false
        config.useAccelerometer = false
        config.useGyroscope = false
        // context and music are assigned before the renderer exists, because its frames read both.
        context = this.applicationContext
        music = MusicPlayer.getInstance(context)
        renderer = LiveRenderer()
        // Hands the renderer and config to the service's libGDX initialize, which then drives
        // create and render.
        initialize(renderer, config)

    }

    override fun onDestroy() {
        // sceneSetUp is cleared so a following start runs the full setup again.
        state = LauncherState.NeedRestart
        AppSettings.sceneSetUp = false
        // The base service is called only after the state and sceneSetUp have been reset.
        super.onDestroy()
    }
}
