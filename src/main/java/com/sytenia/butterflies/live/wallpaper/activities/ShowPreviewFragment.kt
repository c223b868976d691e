/*
 * Shows a live preview of one selected butterfly wallpaper inside a card, drawn by a libGDX render
 * loop that reads and writes the shared `state` field every frame. The lifecycle callbacks read
 * the chosen picture from AppSettings, wire the toolbar and embed a PreviewRenderer surface. The
 * renderer then moves through Init, LoadEssentials, Wait, ActivateButtons and DisposeLoading to
 * RunNormally, and sends view changes back to the main thread through runOnMainIfAlive. The set
 * button asks for LaunchLW, which frees the GL objects and opens the live wallpaper picker. Most
 * failures are sent to Crashlytics and end in goToPicsScreen.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import androidx.core.content.res.ResourcesCompat
import androidx.transition.TransitionInflater
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.DecryptButterfly
import com.sytenia.butterflies.live.wallpaper.utilities.AdController
import com.sytenia.butterflies.live.wallpaper.wallengine.PatchedAndroidApplication
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import io.reactivex.disposables.Disposable

import app.wallpaper.AppConfig
import app.wallpaper.BillingManager
import app.wallpaper.DebouncedClickListener
import app.wallpaper.EventBus
import app.wallpaper.FrameScaler
import app.wallpaper.LiveWallpaperLauncher
import app.wallpaper.MainNavigator
import app.wallpaper.ResizeWatcher
import app.wallpaper.RotationTracker
import app.wallpaper.AppSettings
import app.wallpaper.viewBinding
import app.ui.binding.PreviewLayoutBinding
import app.butterfly.popup.DialogUnlockPremium
import app.butterfly.popup.PremiumPopup
import app.player.AssetStage
import app.player.MusicPlayer
import app.player.SpriteLoader
import butterflies.ButterflyEnsemble
import butterflies.FlowerEnsemble
import butterflies.PetalSystem
import app.toast.CustomToast

class ShowPreviewFragment : PatchedAndroidApplication() {
    /**
     * Steps of the preview loop; renderFrame picks its branch from this value each frame.
     * Undefined and LwLaunched fall into its empty else branch, so frames in those states only
     * clear the surface. onResume turns LwLaunched back into Init, so coming back from the picker
     * rebuilds the scene that LaunchLW released.
     */
    enum class PreviewState {
        Init, LoadEssentials, Wait, ActivateButtons, DisposeLoading, ReloadButterfly, RunNormally, LaunchLW, LwLaunched, Undefined
    }

    /**
     * Bound to the fragment's view, so it is only usable while a view exists; this is why the UI
     * updates from the render loop go through runOnMainIfAlive, which checks view != null.
     */
    private val binding by viewBinding(PreviewLayoutBinding::bind)

    /**
     * Draws the background, petals, flowers and loading stage. initScene creates it and releaseAll
     * disposes it. In landscape, buildCamera gives it a rotation transform.
     */
    private var batch: SpriteBatch? = null
    /**
     * Draws the 3D butterflies with the camera. buildCamera creates it and releaseAll disposes it.
     */
    private var scene: ModelBatch? = null

    /**
     * Built in buildCamera from the decoded data. The Wait and ReloadButterfly branches poll its
     * tryFinish until it returns true; it then supplies the background sprite and is handed to
     * every ensemble.
     */
    private var butterfly: SpriteLoader? = null

    /**
     * Loading stage drawn while the scene loads. DisposeLoading or a finished ReloadButterfly
     * disposes it and sets it to null.
     */
    private var loader: AssetStage? = null

    private var butterflyScene: ButterflyEnsemble? = null

    /**
     * Display size in pixels, read by scaleFactor to size the card corners. This is separate from
     * the renderer's surfaceWidth and surfaceHeight, which hold the GL surface size.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f

    // true while a toolbar button press is being handled
    private var busy = false

    private lateinit var prefs: AppConfig

    private lateinit var activity: FragmentActivity

    /**
     * picId, picType and picName are copied from AppSettings in onViewCreated. picType "basic" or
     * "premium" picks the item list and the id offset; any other value gives id 0.
     */
    private var picId = 0
    private var picType = "basic"
    private var picName = ""

    private lateinit var music: MusicPlayer
    private var analytics: FirebaseAnalytics? = null

    /**
     * Created in setupViews. initScene gives it the decoded data and then asks it, on the main
     * thread, to hide the buttons the data does not use.
     */
    private var previewController: PreviewController? = null

    /**
     * Decoded settings for the current wallpaper: camera, lights, flowers and petals. initScene
     * sets it and releaseAll clears it, so any code that reads it with !! needs a scene built
     * since the last release.
     */
    private var data: DataEnsemblePojo? = null

    /**
     * True for a premium picture that is not yet unlocked. The reward event, a purchase or the
     * unlock dialog clears it. It picks the set button icon and decides whether a press opens the
     * unlock dialog or launches the wallpaper. It is volatile because onEventReceived reads it on
     * whatever thread EventBus delivers on.
     */
    @Volatile
    private var locked = false

    /**
     * Overwritten in onViewCreated from picType before anything reads it.
     */
    private var premium: Boolean = true
    /**
     * Tells whether the ad-free button may be shown. It is cleared when billing does not allow the
     * offer, or after a purchase, and every place that shows or hides that button checks it first
     * so the button stays GONE.
     */
    private var showAd = true
    private var state: PreviewState = PreviewState.Init

    /**
     * The ActivateButtons state lasts for several frames, until the posted showPreviewButtons has
     * run. This flag makes sure that call is posted only once; showPreviewButtons sets it back to
     * false.
     */
    private var activated = false

    /**
     * Opened in onAttach and disposed in onDestroyView, so events stop when the view goes away.
     */
    private var subscription: Disposable? = null


    override fun onPause() {
        AppSettings.accessor.clearPopups()
        super.onPause()
    }

    /**
     * If the user returns from the wallpaper picker, LwLaunched becomes Init. The next frame then
     * measures the surface again and rebuilds what LaunchLW released.
     */
    override fun onResume() {
        if (state == PreviewState.LwLaunched) {
            state = PreviewState.Init
        }
        AppSettings.restartMusic = true
        super.onResume()
        MainNavigator.currentScreen = tag!!
    }

    /**
     * onAttach has already set activity and prefs, which this method needs. It copies the current
     * selection, works out the lock state and builds the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppSettings.lastTimestamp = SystemClock.uptimeMillis() + 1000
        picId = AppSettings.pageIndex
        picType = AppSettings.mode
        picName = AppSettings.wallpaperName

        AppSettings.setErrorHandler(Triple(picId, picType, picName))
        premium = picType == "premium"
        // Only premium pictures can be locked, and only when their id is missing from the unlocked
        // set.
        locked = premium && !prefs.unlockedPics().isUnlocked(picId)
        music = MusicPlayer.getInstance(activity.applicationContext)
        FirebaseCrashlytics.getInstance().setCustomKey("ShowPreview", "PicType: $picType, PicId: $picId, nrOpen: ${prefs.statisticsPref.getValue()}")
        setupViews()
        val picsCount = AppSettings.picsCount
        // A pending picsCount of 1 shows the unlocked message and 2 shows the finish-video hint.
        // It is then reset to 0, so each message appears once.
        if (picsCount == 1) {
            Snackbar.make(binding.showPreviewCard, "Wallpaper Unlocked!", Snackbar.LENGTH_LONG).show()
        } else if (picsCount == 2) {
            Snackbar.make(binding.showPreviewCard, "Finish video to unlock!", Snackbar.LENGTH_LONG).show()
        }
        AppSettings.picsCount = 0
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            AppSettings.restartMusic = true
            MainNavigator.currentScreen = tag!!
        }
    }

    /**
     * Stops events, clears the shared flags and frees the GL objects before the view is torn down.
     */
    override fun onDestroyView() {
        subscription?.dispose()
        AppSettings.keepPreviewOpen = false
        AppSettings.restartMusic = false
        releaseAll()
        System.gc()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_show_preview, container, false)
    }

    /**
     * Sets the lateinit activity and prefs first, because onViewCreated and the renderer read
     * them. It then subscribes to string events and logs the screen opening.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = requireActivity()
        prefs = AppConfig.getInstance(activity.applicationContext) as AppConfig
        subscription = EventBus.ofType(String::class.java).subscribe { s: String ->
            onEventReceived(s)
        }

        analytics = Firebase.analytics
        analytics?.let { firAnalytics ->
            val params = ParametersBuilder()
            params.param("myScreenName", "showPreview")
            firAnalytics.logEvent("myOpenScreen", params.bundle)
        }

        AppSettings.restartMusic = true
        MainNavigator.currentScreen = tag!!
    }

    /**
     * Handles only two events. An ad-watched event clears the lock when one is set. A billing
     * change counts only if BillingManager.isPurchased() is true; it also hides the ad-free button
     * for good by clearing showAd.
     */
    private fun onEventReceived(s: String) {
        if (s == "myCorrectlyAdWatched") {
            if (locked) {
                runOnMainIfAlive {
                    locked = false
                    binding.previewTBar.showPreviewSetButton.updateImageRes(R.drawable.all_set)
                }
            }
        } else if (s == "billingStateChange" && BillingManager.isPurchased()) {
            runOnMainIfAlive {
                locked = false
                binding.previewTBar.showPreviewSetButton.updateImageRes(R.drawable.all_set)
                binding.previewTBar.adFreePreviewButton.visibility = View.GONE
                showAd = false
            }
        }
    }

    /**
     * The preview counts as alive only when the view exists and the host activity is neither
     * finishing nor destroyed.
     */
    private fun isActivityAlive(): Boolean {
        return view != null && !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * libGDX calls render on its render thread once per frame. This renderer shares the outer
     * fragment's state and resources. Its resize, pause and resume methods are empty; size changes
     * are caught by ResizeWatcher during Wait and RunNormally, and rotations by RotationTracker in
     * runNormally.
     */
    inner class PreviewRenderer : ApplicationAdapter() {
        /**
         * Uptime before which a new picker launch is ignored.
         */
        private var nextLaunchTime: Long = 0
        /**
         * Gives the time scale for each frame, passed to the petal and flower updates.
         */
        private val frameScaler = FrameScaler()
        private val resizeWatcher = ResizeWatcher()
        private var surfaceWidth = 0
        private var surfaceHeight = 0
        private var backgroundSprite: Sprite? = null
        private var paused = false
        /**
         * Null until initScene runs, so every frame before that is drawn, whatever the screen
         * state.
         */
        private var powerManager: PowerManager? = null
        private var butterflyId = 0
        private lateinit var orientation: RotationTracker
        private lateinit var camera: PerspectiveCamera
        private lateinit var environment: Environment
        private var flowers: FlowerEnsemble? = null
        private var petals: PetalSystem? = null
        /**
         * Copied from the data when the scene is built. Draws of petals and flowers read these
         * flags, not whether the objects exist.
         */
        private var petalsPresent = false
        private var flowersPresent = false

        /**
         * Larger and smaller sides of the GL surface, set in measureSurface. The background is
         * always laid out as minSide by maxSide, portrait. For example, a 2340x1080 surface gives
         * maxSide 2340 and minSide 1080.
         */
        private var maxSide = 0
        private var minSide = 0
        /**
         * Needs data to be decoded and batch to be created; initScene does both before calling
         * this. It places the camera from the data's camera values, with a far plane 500 beyond
         * camFar. In landscape it rolls the view, then moves the camera down by camVerticalTransl,
         * which it added to the start height. It also creates the ModelBatch, the lights and the
         * SpriteLoader. Clearing keepPreviewOpen at the end lets initScene run again later.
         */
        private fun buildCamera() {
            camera = PerspectiveCamera(data!!.camera.camAngleWide, surfaceWidth.toFloat(), surfaceHeight.toFloat())
            camera.position.y = data!!.camera.camPosY + data!!.camera.camVerticalTransl
            camera.position.z = data!!.camera.camPosZ
            camera.near = 1f
            camera.far = data!!.camera.camFar + 500
            camera.lookAt(data!!.camera.camLookAt[0], data!!.camera.camLookAt[1], data!!.camera.camLookAt[2])

            // landscape surfaces get the scene rotated to keep the wallpaper upright
            if (surfaceWidth >= surfaceHeight) {
                // displayRotation 1 gives 90 degrees, 2 gives -90, and any other value gives 0.
                val degrees = when (AppSettings.displayRotation) {
                    1 -> {
                        90f
                    }
                    2 -> {
                        -90f
                    }
                    else -> {
                        0f
                    }
                }
                // The axis runs from the camera position toward the origin, so the camera rolls
                // around its line to the origin. The scale shrinks the view to fit the wide
                // surface; for example, 2340x1080 gives 1080 * 1.3 / 2340 = 0.6.
                camera.rotateAround(Vector3(0f, 0f, 0f), Vector3(0f, -camera.position.y, -camera.position.z), degrees)
                camera.transform(Matrix4().scl(surfaceHeight * 1.3f / surfaceWidth))
                val rotation = Matrix4().setToRotation(0f, 0f, 1f, degrees)
                // A positive rotation shifts the 2D batch by maxSide along x, a negative one by
                // minSide along y, and no rotation leaves it in place.
                val offset = if (Math.signum(degrees) > 0f) {
                    Vector3(maxSide.toFloat(), 0f, 0f)
                } else {
                    Vector3(0f, if (degrees < 0f) minSide.toFloat() else 0f, 0f)
                }
                // trn adds the offset to the rotation's translation, so the batch turns about its
                // origin and is then moved back onto the surface.
                batch!!.setTransformMatrix(rotation.trn(offset))
            }
            camera.translate(0f, -data!!.camera.camVerticalTransl, 0f)
            camera.update()

            scene = ModelBatch()
            environment = Environment()

            val bfAmbientLight = data!!.butterfly!!.bfAmbientLight
            val bfDirLight = data!!.butterfly!!.bfDirLight
            // Ambient light takes its three colour parts from the data. The directional light uses
            // one value for red, green and blue, with direction (2, 1, 1).
            environment.set(ColorAttribute(ColorAttribute.AmbientLight, bfAmbientLight[0], bfAmbientLight[1], bfAmbientLight[2], 1f))
            environment.add(DirectionalLight().set(bfDirLight, bfDirLight, bfDirLight, 2f, 1f, 1f))

            try {
                // The loader's callback and a NullPointerException while building it both leave
                // the preview.
                butterfly = SpriteLoader(activity, data!!, false) {
                    goToPicsScreen()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                goToPicsScreen()
            }
            AppSettings.keepPreviewOpen = false
        }

        private var loggedError = false
        override fun dispose() {
            releaseAll()
        }

        /**
         * Checks PowerManager.isInteractive on every frame. While the screen is not interactive,
         * the frame sleeps instead of drawing.
         */
        override fun render() {
            super.render()
            paused = powerManager != null && !powerManager!!.isInteractive
            if (paused) {
                waitFrame()
            } else {
                renderFrame()
            }
        }

        override fun resize(width: Int, height: Int) {

        }

        override fun pause() {

        }

        override fun resume() {

        }

        /**
         * The viewport always covers the whole surface. The white clear colour set here takes
         * effect from the next glClear.
         */
        fun renderFrame() {
            paused = false
            Gdx.gl.glViewport(0, 0, Gdx.graphics.width, Gdx.graphics.height)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)

            when (state) {
                PreviewState.Init -> {
                    // measureSurface touches views, so it is posted to the UI thread. The state
                    // stays Init until that post runs, so several frames may post it;
                    // measureSurface checks for Init again, so only the first post changes
                    // anything.
                    if (view != null) {
                        runOnUiThread {
                            measureSurface()
                        }
                    }
                }
                PreviewState.LoadEssentials -> {
                    // initScene moves the state to Wait at once. If keepPreviewOpen is still set,
                    // the state stays LoadEssentials and initScene does nothing on each frame.
                    initScene()
                }
                PreviewState.ReloadButterfly -> {
                    batch?.let {
                        loader?.draw(it)
                    }
                    try {
                        // The loading stage is drawn until tryFinish returns true; return@let only
                        // leaves this block for that frame. The ensemble is then rebuilt from the
                        // reloaded butterflies, the loader is dropped, and the hidden buttons are
                        // shown again. Any exception sends the loop back to Init for a full
                        // rebuild.
                        butterfly?.let {
                            if (!it.tryFinish()) return@let
                            it.loadButterflies()
                            butterflyScene = ButterflyEnsemble(data!!, butterfly!!)
                            loader?.dispose()
                            loader = null
                            state = PreviewState.RunNormally
                            runOnMainIfAlive {
                                binding.previewTBar.showPreviewSetButton.visibility = View.VISIBLE
                                binding.previewTBar.sharePreviewButton.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        state = PreviewState.Init
                    }
                }
                PreviewState.Wait -> {
                    batch?.let {
                        loader?.draw(it)
                    }
                    // A resize sends the loop back to Init. The state == Wait check below skips
                    // the setup if a callback has already moved the state away.
                    resizeWatcher.handleResizeLegacy(surfaceWidth, surfaceHeight, { state = PreviewState.Init }, { state = PreviewState.Init })
                    // If butterfly or data is null, for example after releaseAll, the scene cannot
                    // be finished and is rebuilt from Init.
                    if (butterfly != null && data != null) {
                        if (butterfly!!.tryFinish() && state == PreviewState.Wait) {
                            backgroundSprite = butterfly!!.background
                            // The bounds are in portrait coordinates; in landscape the batch
                            // transform from buildCamera rotates them onto the surface.
                            backgroundSprite!!.setBounds(0f, 0f, minSide.toFloat(), maxSide.toFloat())
                            butterflyScene = ButterflyEnsemble(data!!, butterfly!!)
                            flowersPresent = data!!.flowers.presence
                            if (flowersPresent) {
                                flowers = FlowerEnsemble(minSide, maxSide, data!!, butterfly!!)
                            }
                            petalsPresent = data!!.petals.presenceVar
                            if (petalsPresent) {
                                petals = PetalSystem(minSide, maxSide, data!!, butterfly!!) { goToPicsScreen() }
                            }
                            state = PreviewState.ActivateButtons
                        }
                    } else {
                        state = PreviewState.Init
                    }
                }
                PreviewState.RunNormally -> {
                    runNormally()
                }
                PreviewState.ActivateButtons -> {
                    batch?.let {
                        loader?.draw(it)
                    }
                    // The buttons are shown on the main thread. showPreviewButtons then sets
                    // DisposeLoading, which ends this state.
                    if (!activated) {
                        activated = true
                        runOnMainIfAlive {
                            showPreviewButtons()
                        }
                    }
                }
                // Entered from showPreviewButtons. It frees the loading stage only once the
                // buttons are visible, then starts normal drawing.
                PreviewState.DisposeLoading -> {
                    loader?.dispose()
                    loader = null
                    state = PreviewState.RunNormally
                }
                PreviewState.LaunchLW -> {
                    // Switching to LwLaunched first makes this branch run only once. The GL
                    // objects are freed before the picker opens, and the stored selection and
                    // restartScene[1] tell other code which wallpaper to show.
                    state = PreviewState.LwLaunched
                    releaseAll()
                    prefs.picIdsPref.setValue(picId)
                    prefs.picTypePref.setValue(picType)
                    // setting the wallpaper spends an unlock: a premium one is locked again
                    if (premium) prefs.putIndexedBool("lockedW", picId, true)
                    AppSettings.restartScene[1] = true
                    runOnMainIfAlive {
                        // avoid opening the launcher twice in quick succession
                        if (SystemClock.uptimeMillis() > nextLaunchTime) {
                            LiveWallpaperLauncher(activity).openLiveWallpaperPicker()
                            nextLaunchTime = SystemClock.uptimeMillis() + 500
                        }
                    }
                }
                else -> {}
            }
        }

        /**
         * Runs on the UI thread. It records the surface size only while the state is still Init
         * and the height is non-zero, and hides the toolbar buttons during loading. The ad-free
         * button is touched only when showAd is set, so a hidden offer stays GONE.
         */
        private fun measureSurface() {
            try {
                if (view != null && Gdx.graphics.height != 0 && state == PreviewState.Init) {
                    maxSide = Math.max(Gdx.graphics.width, Gdx.graphics.height)
                    minSide = Math.min(Gdx.graphics.width, Gdx.graphics.height)
                    surfaceWidth = Gdx.graphics.width
                    surfaceHeight = Gdx.graphics.height
                    binding.previewTBar.showPreviewSetButton.visibility = View.INVISIBLE
                    binding.previewTBar.sharePreviewButton.visibility = View.INVISIBLE
                    binding.showPreviewSettingsButtons.root.visibility = View.INVISIBLE
                    if (showAd) {
                        binding.previewTBar.adFreePreviewButton.visibility = View.INVISIBLE
                    }
                    state = PreviewState.LoadEssentials
                }
            } catch (e: IllegalStateException) {
                // loggedError makes sure the exception is reported only once, even if it recurs on
                // many frames.
                if (!loggedError) {
                    loggedError = true
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        /**
         * Handles at most one pending change per frame, in this order: restart, butterflies,
         * petals, flower speed, rotation. Each one returns without drawing that frame. This
         * renderer reads and clears index 0 of each flag array, while LaunchLW sets
         * restartScene[1].
         */
        private fun runNormally() {
            with(AppSettings) {
                if (restartScene[0]) {
                    state = PreviewState.Init
                    restartScene[0] = false
                    return
                } else if (butterfliesChanged[0]) {
                    runOnMainIfAlive {
                        // The set and share buttons stay hidden until ReloadButterfly finishes and
                        // shows them again.
                        binding.previewTBar.showPreviewSetButton.visibility = View.INVISIBLE
                        binding.previewTBar.sharePreviewButton.visibility = View.INVISIBLE
                    }
                    // The state is set to ReloadButterfly before the old ensemble is disposed.
                    // From then on, frames draw the new loading stage instead of the disposed
                    // scene. A failed reload sends the loop back to Init.
                    state = PreviewState.ReloadButterfly
                    butterflyScene?.dispose()
                    butterflyScene = null

                    butterfly?.reloadButterflies { state = PreviewState.Init }
                    loader = AssetStage(minSide.toFloat(), maxSide.toFloat())
                    butterfliesChanged[0] = false
                    return
                } else if (petalsChanged[0]) {
                    // Turning petals on creates the system only if there is none yet. Turning them
                    // off keeps the object, and only stops drawing it because petalsPresent is
                    // false.
                    petalsPresent = data!!.petals.presenceVar
                    if (petalsPresent && petals == null) {
                        petals = PetalSystem(minSide, maxSide, data!!, butterfly!!) { goToPicsScreen() }
                    }
                    petalsChanged[0] = false
                    return
                } else if (flowerSpeedChanged[0]) {
                    // The speed is refreshed only when the flowers exist.
                    if (flowersPresent) {
                        flowers!!.refreshSpeed()
                    }
                    flowerSpeedChanged[0] = false
                    return
                } else if (orientation.updateRotation()) {
                    state = PreviewState.Init
                    return
                }


                try {
                    // Drawing order: the background with blending off (it is opaque), then petals
                    // and flowers with blending on, and last the 3D butterflies over them. Any
                    // exception while drawing leaves the preview.
                    resizeWatcher.handleResizeLegacy(surfaceWidth, surfaceHeight, { state = PreviewState.Init }, { state = PreviewState.Init })
                    val deltaTime = frameScaler.nextFrameScale()

                    batch!!.begin()
                    batch!!.disableBlending()
                    backgroundSprite!!.draw(batch)
                    batch!!.enableBlending()
                    if (petalsPresent) {
                        petals!!.updateAndDraw(batch!!, deltaTime)
                    }
                    if (flowersPresent) {
                        flowers!!.updateAndDraw(batch!!, deltaTime)
                    }
                    batch!!.end()
                    scene!!.begin(camera)
                    butterflyScene!!.render(scene!!, environment)
                    scene!!.end()
                    music.onFrame(true) { goToPicsScreen() }
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    goToPicsScreen()
                }
            }

        }

        /**
         * Sleeps 150 ms in place of a frame while the screen is off, which keeps the loop from
         * drawing. An interrupt only ends that one sleep.
         */
        fun waitFrame() {
            paused = true
            try {
                Thread.sleep(150)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        /**
         * Builds a scene from scratch. It sets Wait early, so later frames poll the loading
         * instead of calling this again. releaseAll runs before the new batch is created, and data
         * is decoded after it, because releaseAll clears data. If picId matches no item, index
         * stays 0 and the first item's id is used.
         */
        fun initScene() {
            with(AppSettings) {
                // While keepPreviewOpen is set a setup is under way, so nothing runs here again.
                if (!keepPreviewOpen) {
                    try {
                        if (Gdx.graphics.height != 0 && isActivityAlive()) {
                            keepPreviewOpen = true
                            previewHeight = Gdx.graphics.height
                            restartScene[0] = false
                            // Obtained here, so the screen-off check in render starts only after
                            // the first build.
                            powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                            state = PreviewState.Wait
                            releaseAll()
                            batch = SpriteBatch()
                            orientation = RotationTracker(activity)
                            try {
                                loader = AssetStage(minSide.toFloat(), maxSide.toFloat())
                            } catch (e: Exception) {
                                e.printStackTrace()
                                FirebaseCrashlytics.getInstance().recordException(e)
                                goToPicsScreen()
                                return
                            }
                            music.reset()
                            var index = 0
                            if (picType == "basic") {
                                for (i in 0 until prefs.basicItems.size) {
                                    if (picId == prefs.basicItems[i].index) index = i
                                }
                            } else if (picType == "premium") {
                                for (i in 0 until prefs.premiumItems.size) {
                                    if (picId == prefs.premiumItems[i].index) index = i
                                }
                            }
                            // Basic ids are offset by 1000 and premium ids by 2000, so basic item
                            // index 5 gives 1005. ensembleId in setupViews uses the same scheme.
                            butterflyId = if (picType == "basic") {
                                prefs.basicItems[index].index + 1000
                            } else if (picType == "premium") {
                                prefs.premiumItems[index].index + 2000
                            } else {
                                0
                            }
                            val decoder = DecryptButterfly()

                            // prefs.isReady chooses between the plain and the encrypted decoding
                            // path for the same butterflyId.
                            data = if (prefs.isReady) {
                                decoder.getNotEncryptedData(activity, butterflyId)
                            } else {
                                decoder.getEncryptedData(activity, butterflyId)
                            }

                            previewController?.pojo = data
                            runOnMainIfAlive {
                                previewController?.hideAbsentButtons()
                            }
                            buildCamera()

                            prefs.lastSetTime = SystemClock.uptimeMillis()
                        } else {
                            goToPicsScreen()
                        }
                    } catch (e: Exception) {
                        // Both timestamps are attached to the crash report, so the last successful
                        // build time can be compared with the time of the failure.
                        FirebaseCrashlytics.getInstance().setCustomKey("LastTimeQuantities", prefs.lastSetTime.toString())
                        FirebaseCrashlytics.getInstance().setCustomKey("NowTimeQuantities", SystemClock.uptimeMillis().toString())
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        goToPicsScreen()
                    }
                }
            }
        }
    }

    /**
     * Puts the loop back to Init and clears keepPreviewOpen, so the next frames measure the
     * surface and build the scene again.
     */
    private fun handleError(e: Exception? = null) {
        if (e != null) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        state = PreviewState.Init
        AppSettings.keepPreviewOpen = false
    }

    /**
     * Checks that the view and activity are alive before posting, and checks the view again inside
     * the post, because the view can be destroyed while the block waits in the queue. If the view
     * is gone, or the block throws IllegalStateException, the loop is reset through handleError.
     */
    private fun runOnMainIfAlive(block: () -> Unit) {
        if (view != null && isActivityAlive()) {
            try {
                runOnUiThread {
                    try {
                        if (view != null) {
                            block()
                        } else {
                            handleError()
                        }
                    } catch (e: IllegalStateException) {
                        handleError(e)
                    }
                }
            } catch (e: NullPointerException) {
                handleError(e)
            }
        }
    }

    /**
     * Disposes the batch, model batch, ensemble, sprite loader and loading stage, in that order.
     * It nulls each field and data, so a later call finds nothing to dispose. It is called from
     * initScene, LaunchLW, the renderer's dispose and onDestroyView.
     */
    private fun releaseAll() {
        try {
            batch?.let {
                it.dispose()
            }
            batch = null
            scene?.let {
                it.dispose()
            }
            scene = null
            butterflyScene?.let {
                it.dispose()
            }
            butterflyScene = null
            butterfly?.let {
                it.releaseResources()
            }
            butterfly = null
            loader?.let {
                it.dispose()
            }
            loader = null
            data = null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            goToPicsScreen()
        }
    }

    private fun goToPicsScreen() {
        // Setting Undefined first stops every renderFrame branch from acting, even if the fragment
        // swap cannot run because the view is gone.
        state = PreviewState.Undefined
        runOnMainIfAlive {
            MainNavigator.getInstance(activity.applicationContext).swapFragment(activity, "picsScreenFrag", "showPreviewFrag")
        }
    }

    /**
     * A press starts the ripple only when no other press is in progress. The action runs when the
     * ripple finishes, and busy is released after it. So only one press at a time is handled,
     * across all buttons wired this way.
     */
    private fun setPressAction(button: ImageButtonView, action: () -> Unit) {
        button.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                if (!busy) {
                    busy = true
                    button.startRipple()
                }
            }

            override fun onRippleFinished() {
                action()
                busy = false
            }
        })
    }

    private fun setDebouncedClick(view: View, action: () -> Unit) {
        view.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                action()
            }
        })
    }

    // scales a size designed for a reference screen to the current screen height,
    // shrinking it on screens taller than the given aspect ratio
    private fun scaleFactor(value: Float, ratio: Float = 2.056f): Float {
        val height = screenHeight
        val width = screenWidth
        // For a 1080x2160 screen, 2160 / 1080 = 2.0 is within 2.056, so scaleFactor(17) = 17 *
        // 0.001458333 * 2160 ≈ 53.6. For 1080x2400, the ratio 2.222 gives the factor 1 + 2.056 -
        // 2.222 = 0.834, so the result is 17 * 3.5 * 0.834 ≈ 49.6.
        return if (height / width <= ratio) {
            value * 0.001458333f * height
        } else {
            value * 0.001458333f * height * (1 + ratio - height / width)
        }
    }

    /**
     * Wires the toolbar, the preview controller and the set button, and hides the buttons until
     * loading ends. It then creates the libGDX surface with the accelerometer and gyroscope off,
     * and adds it to the card once the card has been laid out.
     */
    private fun setupViews() {
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val config = AndroidApplicationConfiguration().apply {
            useAccelerometer = false
            useGyroscope = false
        }

        setupToolbar()

        val ensembleId = if (picType == "basic") picId + 1000 else if (picType == "premium") picId + 2000 else 0

        previewController = PreviewController(activity, binding)
        previewController!!.setupPreviewButtons(ensembleId)

        binding.showPreviewSettingsButtons.root.background = VectorDrawableCompat.create(
            activity.resources, R.drawable.settings_button_back, null
        )!!

        // Works only while the scene runs normally. A locked picture opens the unlock dialog,
        // whose callback unlocks it and stores lockedW as false. Otherwise the request is handed
        // to the render loop as LaunchLW.
        setPressAction(binding.previewTBar.showPreviewSetButton) {
            when (state) {
                PreviewState.RunNormally -> {
                    analytics?.let { firAnalytics ->
                        val params = ParametersBuilder()
                        params.param("myScreenName", "showPreview")
                        params.param("myButtonName", "setWallpaper")
                        params.param("myConfig", "type: $picType, lockedWallpaper: $locked")
                        firAnalytics.logEvent("myButtonPress", params.bundle)
                    }
                    if (locked) {
                        val unlockPremium = DialogUnlockPremium()
                        unlockPremium.show(activity, this@ShowPreviewFragment) {
                            runOnMainIfAlive {
                                locked = false
                                prefs.putIndexedBool("lockedW", picId, false)
                                Snackbar.make(binding.showPreviewCard, "Wallpaper Unlocked!", Snackbar.LENGTH_LONG).show()
                                binding.previewTBar.showPreviewSetButton.updateImageRes(R.drawable.all_set)
                            }
                        }
                    } else {
                        state = PreviewState.LaunchLW
                    }
                }
                else -> {}
            }
        }

        binding.previewTBar.showPreviewSetButton.visibility = View.INVISIBLE
        binding.previewTBar.sharePreviewButton.visibility = View.INVISIBLE
        if (showAd) binding.previewTBar.adFreePreviewButton.visibility = View.INVISIBLE
        binding.showPreviewSettingsButtons.root.visibility = View.INVISIBLE

        // initializeForView returns the view that hosts the renderer. It is attached only inside
        // the card's post, after the card has a measured height.
        val rSurfaceView: View = initializeForView(PreviewRenderer(), config).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)
        }
        // Real metrics include the system bars. For example, 2340 / 1080 ≈ 2.167, so a card 1600
        // px tall becomes 1600 / 2.167 ≈ 738 px wide, matching the screen's shape.
        val screenProportion = metrics.heightPixels.toFloat() / metrics.widthPixels

        binding.showPreviewCard.apply {
            post {
                val cardRelativeLayout = this
                with(cardRelativeLayout) {
                    cornerRadius = scaleFactor(17f)
                    val cardHeight = cardRelativeLayout.height
                    layoutParams.width = (cardHeight / screenProportion).toInt()

                    val shapeDrawable = GradientDrawable()
                    shapeDrawable.setColor(
                        ResourcesCompat.getColor(resources, R.color.brightColor, null)
                    )
                    val radius = scaleFactor(17f)
                    shapeDrawable.cornerRadius = radius
                    background = shapeDrawable
                    addView(rSurfaceView)
                }
            }
        }
    }

    private fun setupToolbar() {
        // The back button uses a debounced click, while share and ad-free use the ripple press,
        // which also takes the shared busy flag.
        setDebouncedClick(binding.previewTBar.backPreviewButton) {
            analytics?.let { firAnalytics ->
                val params = ParametersBuilder()
                params.param("myScreenName", "showPreview")
                params.param("myButtonName", "backToolbar")
                firAnalytics.logEvent("myButtonPress", params.bundle)
            }
            goToPicsScreen()
        }
        setPressAction(binding.previewTBar.sharePreviewButton) {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName)
            // Sharing is offered only while the activity is alive. If no app can take the chooser
            // intent, the exception is reported and a toast is shown.
            if (isActivityAlive()) {
                try {
                    startActivity(Intent.createChooser(i, "Share this app with your friends..."))
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    CustomToast.makeText(activity, "We found no apps on your phone to handle sharing functionality!", Toast.LENGTH_LONG).show()
                }
            }
            analytics?.let { firAnalytics ->
                val params = ParametersBuilder()
                params.param("myScreenName", "showPreview")
                params.param("myButtonName", "shareToolbar")
                firAnalytics.logEvent("myButtonPress", params.bundle)
            }
        }
        // The ad-free button is wired only when BillingManager.currentState is 3. Otherwise showAd
        // is cleared and the button is removed from the layout.
        if (BillingManager.currentState == 3) {
            setPressAction(binding.previewTBar.adFreePreviewButton) {
                PremiumPopup().show(activity, this@ShowPreviewFragment)

                analytics?.let { firAnalytics ->
                    val params = ParametersBuilder()
                    params.param("myScreenName", "showPreview")
                    params.param("myButtonName", "adFree")
                    params.param("myConfig", "type: $picType, lockedWallpaper: $locked")
                    firAnalytics.logEvent("myButtonPress", params.bundle)
                }
            }
        } else {
            showAd = false
            binding.previewTBar.adFreePreviewButton.visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread from the ActivateButtons state. A locked picture preloads a rewarded
     * ad. The method then shows the buttons and moves the loop to DisposeLoading, resetting
     * activated for the next build.
     */
    private fun showPreviewButtons() {
        if (locked) {
            AdController[activity.applicationContext].loadRewardedAd()
        }
        refreshSetIcon()
        with(binding) {
            previewTBar.showPreviewSetButton.visibility = View.VISIBLE
            previewTBar.sharePreviewButton.visibility = View.VISIBLE
            if (showAd) {
                previewTBar.adFreePreviewButton.visibility = View.VISIBLE
            }
            showPreviewSettingsButtons.root.visibility = View.VISIBLE
        }
        state = PreviewState.DisposeLoading
        activated = false
    }

    /**
     * Shows the locked icon while locked is true and the normal set icon otherwise.
     */
    private fun refreshSetIcon() {
        if (locked) {
            binding.previewTBar.showPreviewSetButton.updateImageRes(R.drawable.all_set_locked)
        } else {
            binding.previewTBar.showPreviewSetButton.updateImageRes(R.drawable.all_set)
        }
    }
}
