/*
 * Manages one rewarded ad and one rectangular banner for the main screen, and skips all ad work
 * while BillingManager reports a purchase. Construction initializes the ads SDK, and later calls
 * check the initialized flag. loadRewardedAd preloads a single RewardedAd, and the loadingVideo
 * flag stops a second load from overlapping it; isRewardedReady reports when an ad is held.
 * showBanner runs a small AdState machine, so a banner can be requested before its container is
 * passed and is attached once both exist. destroy releases the banner and returns the state to
 * INIT.
 */
package com.sytenia.butterflies.live.wallpaper.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import app.ui.binding.MainActivityBinding
import com.sytenia.butterflies.live.wallpaper.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.max
import kotlin.math.min
import app.wallpaper.AppConfig
import app.wallpaper.BillingManager
import app.wallpaper.LazyHolder

/**
 * Extends ContextWrapper so getSystemService and getString work on the given context; the
 * constructor is private and the instance comes from the companion LazyHolder.
 */
class AdController private constructor(context: Context) : ContextWrapper(context) {
    /**
     * Set by the load callback and cleared on failure; while it is non-null, loadRewardedAd starts
     * no new load.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * True while a rewarded load is in flight; both callbacks reset it.
     */
    var loadingVideo: Boolean = false
    /**
     * When true, state changes are printed and test ad unit ids are used.
     */
    val debug: Boolean = false

    private val appConfig: AppConfig = AppConfig.getInstance(this)
    /**
     * Chooses which AdRequest is built; the two places that compute it compare different
     * preference values.
     */
    private var nonPersonalized: Boolean = false

    // Set once the ads SDK has been initialized successfully
    private var initialized: Boolean = false
    private var bannerView: AdView? = null

    /**
     * Banner width in dp, kept for showBannerInContainer; while it is 0 nothing is attached.
     */
    private var bannerWidth: Int = 0
    /**
     * Binding that receives the banner; replaced on each showBanner call and cleared by destroy.
     */
    private var container: MainActivityBinding? = null

    init {
        // For purchasers the SDK is not initialized, so initialized stays false and every ad
        // method does nothing.
        if (!BillingManager.isPurchased()) {
            initSdk()
        }
    }

    /**
     * INIT means no banner is pending; LOADING means a load started without a container;
     * SHOW_ON_READY means attach on load; READY means loaded and waiting for a container.
     */
    private var state: AdState = AdState.INIT

    /**
     * Normal ringer mode gives an app volume of 0.3, silent or vibrate gives 0.1, and any other
     * mode leaves the volume unchanged.
     */
    private fun applyRingerVolume() {
        val ringerMode = (getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                    return
                }
                MobileAds.setAppVolume(0.3f)
                return
            }
            MobileAds.setAppVolume(0.1f)
            return
        }
        MobileAds.setAppVolume(0.1f)
    }

    /**
     * Uses the system display density, so 300 dp at density 2.0 gives 600 px; fractions are
     * truncated.
     */
    private fun dpToPx(dp: Float): Int {
        val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
        return (dp * metrics.density).toInt()
    }


    /**
     * Exceptions are recorded to Crashlytics rather than thrown, so construction still succeeds
     * with initialized left false.
     */
    private fun initSdk() {
        try {
            // True when the personalization preference equals either modeOne or lastSection.
            nonPersonalized = appConfig.personalizePref.getValue() == appConfig.modeOne || appConfig.personalizePref.getValue() == appConfig.lastSection
            MobileAds.initialize(this)
            applyRingerVolume()
            initialized = true
        } catch (e: Exception) {
            initialized = false
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    fun loadRewardedAd() {
        //preloads ad, so we have one ready when it comes to activation
        if (!BillingManager.isPurchased() && initialized) {
            // A load in flight or an ad already held makes the call a no-op, so at most one
            // rewarded load runs at a time.
            if (!loadingVideo) {
                if (!initialized) initSdk()
                if (rewardedAd == null) {
                    // Reapplied before each load so ringer changes since init take effect.
                    applyRingerVolume()
                    if (debug) println("MSGG: Loading VideoAd")
                    loadingVideo = true
                    val request: AdRequest =
                        if (nonPersonalized) {
                            AdRequest.Builder().build()
                        } else {
                            val extras = Bundle()
                            extras.putString("npa", "1")
                            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                        }
                    // Debug builds use a fixed test unit; otherwise the id comes from a string
                    // resource.
                    val adId: String = if (this.debug) "ca-app-pub-3940256099942544/5224354917" else getString(R.string.ADMOB_REWARD_VIDEO)
                    RewardedAd.load(this, adId, request, object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            rewardedAd = ad
                            loadingVideo = false
                            if (debug) println("MSGG: VideoAd Loaded")
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            // Clearing both fields lets the next loadRewardedAd call start a fresh
                            // load.
                            loadingVideo = false
                            rewardedAd = null
                            if (debug) println("MSGG: Ad failed to load because: " + error.message)
                        }
                    })
                } else if (debug) println("MSGG: VideoAd Already Loaded")
            } else if (debug) println("MSGG: VideoAd is Loading")
        }
    }

    val isRewardedReady: Boolean
        get() {
            return !BillingManager.isPurchased() && initialized && rewardedAd != null
        }

    // Context has a hidden no-op destroy() of the same shape in the SDK it is compiled against
    override fun destroy() {
        if (bannerView != null) {
            bannerView!!.destroy()
        }
        bannerView = null
        container = null
        state = AdState.INIT
    }

    /**
     * Only INIT starts a new banner load; LOADING with a container becomes SHOW_ON_READY; READY
     * attaches the banner at once and returns to INIT. loaded is called only when a load finishes
     * without a pending container.
     */
    fun showBanner(act: Activity, tContainer: MainActivityBinding?, loaded: () -> Unit) {
        if (!BillingManager.isPurchased() && initialized) {
            container = tContainer
            // Local copy, so the branch follows the state at entry even though this.state is
            // reassigned inside.
            val state = state
            if (state == AdState.INIT) {
                // With a container the banner is shown as soon as it has loaded
                if (container != null) {
                    this.state = AdState.SHOW_ON_READY
                } else {
                    this.state = AdState.LOADING
                }
                // Unlike initSdk, only modeOne is compared here.
                nonPersonalized = appConfig.personalizePref.getValue() == appConfig.modeOne
                // Detaches any earlier banner from the current container and destroys it before it is
                // replaced.
                container?.adContainer?.removeView(bannerView)
                bannerView?.destroy()
                bannerView = null
                bannerView = AdView(act)
                val configuration: Configuration = act.getResources().configuration
                // Example: a height of 800 dp gives 356, times 1.2 gives 427; a width of 400 dp
                // caps it at 388 (floor 300). The height is then 388 × 0.835 = 323, so the size is
                // 388×323 dp.
                var sizeDp =
                    (configuration.screenHeightDp * 0.46f * 0.97f).toInt()
                sizeDp = max(min(((sizeDp * 1.2f).toInt()), (configuration.screenWidthDp * 0.97f).toInt()), 300)
                bannerWidth = sizeDp
                sizeDp = (bannerWidth * 0.835f).toInt()
                bannerView!!.setAdSize(AdSize(bannerWidth, sizeDp))
                bannerView!!.setAdUnitId(
                    act.getString(if (debug) R.string.ADMOB_TEST_RECT else R.string.ADMOB_BEGIN_RECT)
                )
                bannerView!!.setId(View.generateViewId())
                val request: AdRequest =
                    if (nonPersonalized) {
                        AdRequest.Builder().build()
                    } else {
                        val extras = Bundle()
                        extras.putString("npa", "1")
                        AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                    }
                // The load and the listener are set on the UI thread.
                act.runOnUiThread {
                    bannerView?.loadAd(request)
                    // Counts open events for this banner only.
                    var eventCount = 0
                    bannerView?.setAdListener(object : AdListener() {
                        override fun onAdClosed() {}
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            // Returning to INIT lets the next showBanner call start a new load.
                            this@AdController.state = AdState.INIT
                            if (debug) println("MSGG: Ad not loaded with error: " + error.code)
                        }

                        override fun onAdLoaded() {
                            // A container passed during loading gets the banner now; otherwise the
                            // banner waits in READY and the caller is told through loaded.
                            if (this@AdController.state == AdState.SHOW_ON_READY) {
                                showBannerInContainer(act, container)
                                this@AdController.state = AdState.INIT
                            } else {
                                this@AdController.state = AdState.READY
                                loaded()
                            }
                            if (debug) println("MSGG: Ad loaded")
                        }

                        override fun onAdOpened() {
                            // From the second open event on, the container is emptied and the
                            // banner destroyed.
                            if (++eventCount >= 2) {
                                act.runOnUiThread {
                                    container?.adContainer?.removeAllViews()
                                    bannerView?.destroy()
                                }
                            }
                        }

                        override fun onAdClicked() {}
                    })
                }
            } else if (state == AdState.LOADING) {
                // Only a container changes the state; without one the load keeps going unchanged.
                if (container != null) {
                    this.state = AdState.SHOW_ON_READY
                }
            } else if (state == AdState.READY) {
                showBannerInContainer(act, container)
                this.state = AdState.INIT
            }
        }
    }

    /**
     * Checked twice: the activity and banner before posting, then bannerWidth and container on the
     * UI thread. The container width is set to the banner width in px, and the banner is removed
     * and re-added so the container never holds it twice.
     */
    private fun showBannerInContainer(act: Activity, container: MainActivityBinding?) {
        if (!act.isDestroyed() && !act.isFinishing() && bannerView != null) {
            act.runOnUiThread {
                if (bannerWidth != 0 && container != null) {
                    try {
                        val layoutParams = container.adContainer.layoutParams as ViewGroup.LayoutParams
                        layoutParams.width = dpToPx(bannerWidth.toFloat())
                        container.adContainer.layoutParams = layoutParams
                        container.adContainer.removeView(bannerView)
                        container.adContainer.addView(bannerView)
                        container.adDiciture.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }

    private enum class AdState {
        INIT,
        LOADING,
        READY,
        SHOW_ON_READY
    }

    // Lazily created single instance
    companion object : LazyHolder<AdController, Context>(::AdController)
}
