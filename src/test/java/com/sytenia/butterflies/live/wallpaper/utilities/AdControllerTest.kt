/*
 * Checks AdController's banner under Robolectric. The test expects showBanner to place exactly one
 * AdView in MainActivityBinding's adContainer, and it reads the request that banner last loaded.
 * The AdView stub answers each load through a post to the main looper, so every showBanner is
 * followed by idle() before anything is checked. The first test switches AppConfig's
 * personalizePref between two banner loads. The second checks that a destroy followed by a second
 * showBanner still leaves one banner.
 */
package com.sytenia.butterflies.live.wallpaper.utilities

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.ui.binding.MainActivityBinding
import app.wallpaper.AppConfig
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Needs a non-premium BillingManager state (BillingManagerTest leaves it unpaid).
@RunWith(RobolectricTestRunner::class)
class AdControllerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * setup() drives the activity to the resumed state, so it can serve both as the inflater's
     * source and as the host that showBanner gets.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Runs everything already posted to the main looper, such as the AdView stub's onAdLoaded.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bannerRequestFollowsTheStoredConsent() {
        val prefs = AppConfig[context]
        val ads = AdController[context]
        val binding = MainActivityBinding.inflate(activity.layoutInflater, null, false)
        // Shows the banner again and returns the "npa" entry from the AdMobAdapter extras of the
        // one AdView's last request. The result is null when the request has no such bundle or the
        // bundle has no npa key. single() fails the test when the container holds no AdView or
        // more than one.
        fun npa(): String? {
            ads.showBanner(activity, binding) {}
            idle()
            val container = binding.adContainer
            val banner = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<AdView>().single()
            return banner.getLoadedRequestForTest().getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")
        }

        prefs.personalizePref.setValue(prefs.modeTwo)
        assertEquals("1", npa())
        // The second npa() call reuses the same binding, so single() also checks that showing the
        // banner again does not add a second AdView.
        prefs.personalizePref.setValue(prefs.modeOne)
        assertNull(npa())
    }

    @Test
    fun bannerLoadsAgainAfterADestroyWhileLoading() {
        val ads = AdController[context]
        val binding = MainActivityBinding.inflate(activity.layoutInflater, null, false)
        ads.showBanner(activity, binding) {}
        // The load posted by the first showBanner is still queued when destroy runs. The test
        // expects the next showBanner to bring the count of AdViews back to exactly one.
        ads.destroy()
        idle()
        ads.showBanner(activity, binding) {}
        idle()
        val container = binding.adContainer
        assertEquals(1, (0 until container.childCount).count { container.getChildAt(it) is AdView })
    }
}
