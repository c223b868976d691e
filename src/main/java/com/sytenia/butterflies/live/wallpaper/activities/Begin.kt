/*
 * Starts billing, ads and the preview-close receiver, then puts up the first screens through the
 * navigator. Back presses, pauses and resumes go to the ScreenRouter instead of the default
 * activity handling.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.wallpaper.AppConfig
import app.wallpaper.BillingManager
import app.wallpaper.MainNavigator
import app.wallpaper.PreviewCloseReceiver
import app.wallpaper.ScreenRouter
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.utilities.AdController

/**
 * The launcher activity: hosts every screen as a fragment in fragment_container_view, starting with
 * the splash screen, then the consent screen (when consent is asked) or the main screen.
 */
class Begin : FragmentActivity(), AndroidFragmentApplication.Callbacks {

    private lateinit var router: ScreenRouter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_begin)
        BillingManager.get(applicationContext).startBilling(this)
        AdController.get(applicationContext)
        PreviewCloseReceiver(this)
        router = ScreenRouter(this)
        // On recreation the fragment manager restores the screens from the saved state, so adding
        // them again and counting another start are both skipped.
        if (savedInstanceState != null) return
        AppConfig.get(applicationContext).appStartCountPref.let { it.setValue(it.getValue() + 1) }
        val navigator = MainNavigator.get(applicationContext)
        // The splash screen is added at once. The consent request then adds either the consent
        // screen (first callback) or the main screen (second callback).
        navigator.addFragmentNow(this, "splashScreen")
        ConsentManager(this).requestConsent(
            { navigator.addFragment(this, "consentScreen") },
            { navigator.addFragment(this, "mainScreenFrag") }
        )
    }

    /**
     * super is not called, so back never finishes the activity by default; the router decides what
     * happens.
     */
    override fun onBackPressed() {
        router.routeToCurrentScreen()
    }

    override fun onPause() {
        router.handleVisibilityChange(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        router.handleVisibilityChange(true)
    }

    override fun exit() {}
}
