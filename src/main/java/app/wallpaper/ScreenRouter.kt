package app.wallpaper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import app.butterfly.popup.AdDialog
import app.butterfly.popup.RatingDialog
import app.maps.g_2

class ScreenRouter(
    private val activity: FragmentActivity,
) {
    private val navigator =
        MainNavigator.get(
            activity.applicationContext,
        )

    /**
     * onAdClosed runs only if the mode matches one of the three states and the activity is still
     * alive; any other mode does nothing.
     */
    private fun handleRestrictedAction(
        activity: Activity,
        onAdClosed: () -> Unit,
    ) {
        AppConfig.get(
            activity.applicationContext,
        ).let { cfg ->
            cfg.computeAdMode().let {

                if (it == cfg.stateOne) {
                    // The first lambda is empty; only the trailing one continues to onAdClosed.
                    RatingDialog().show(
                        activity,
                        callback = { },
                    ) {
                        if (!activity.isDestroyed && !activity.isFinishing)
                            onAdClosed()
                    }
                } else if (it == cfg.stateTwo) {
                    AdDialog().show(activity) {
                        if (!activity.isDestroyed && !activity.isFinishing)
                            onAdClosed()
                    }
                } else if (it == cfg.stateThree){
                    if (!activity.isDestroyed && !activity.isFinishing)
                        onAdClosed()
                }
            }
        }
    }

    private fun exitAfterConsent() {
        MainNavigator.setCurrentScreen("splashScreen")
        activity.finish()
    }

    private fun exitAfterSplash() {
        MainNavigator.setCurrentScreen("splashScreen")
        activity.finish()
    }

    private fun openPreviewFragment() {
        with (MainNavigator) {
            // Only while showPreviewFrag is current: vibration is switched off before the swap and
            // popups are cleared after it.
            if (getCurrentScreen() == "showPreviewFrag") {
                AppSettings.accessor.vibrateEnabled = false
                get(activity.applicationContext).swapFragment(
                    activity = activity,
                    tagFrom = "limboFrag",
                    tagTo = "showPreviewFrag",
                )
                AppSettings.accessor.clearPopups()
            }
        }
    }

    /**
     * Posted to the main looper, so the activity may have finished by the time this runs; hence
     * the re-check.
     */
    private fun navigateAfterDelay() {
        if (activity.isDestroyed ||
            activity.isFinishing
        ) return

        if (!MainNavigator.isInitialized())
            return

        // With lastTimestamp at its default of zero, the current screen is always used.
        val destTag =
            if (SystemClock.uptimeMillis() > AppSettings.accessor.lastTimestamp)
                MainNavigator.getCurrentScreen()
            else
                "picsScreenFrag"

        MainNavigator.get(activity.applicationContext).swapFragment(
            activity = activity,
            tagFrom = destTag,
            tagTo = "limboFrag",
        )
    }

    /**
     * An open popup takes priority: one call dismisses at most one popup and does no navigation.
     */
    fun routeToCurrentScreen() {
        if (AppSettings.accessor.popupWindows.isNotEmpty()) {
            dismissPopup()
            return
        }

        // Screens not listed here do nothing.
        with (MainNavigator.getCurrentScreen()) {
            when (this) {
                "limboFrag" ->
                    navigator.addFragment(
                        activity,
                        "mainScreenFrag",
                    )

                "showPreviewFrag" ->
                    navigator.swapFragment(
                        activity,
                        "picsScreenFrag",
                        "showPreviewFrag",
                    )

                "consentScreen" -> activity.runOnUiThread {
                    exitAfterConsent()
                }
                "splashScreen" -> activity.runOnUiThread {
                    exitAfterSplash()
                }

                "waitScreenFrag" ->
                    if (BillingManager.isInitialized()) {
                        handleRestrictedAction(
                            activity,
                        ) {
                        // The screen is recorded as splashScreen before finishing, the same as
                        // exitAfterConsent and exitAfterSplash.
                        activity.runOnUiThread {
                            MainNavigator.setCurrentScreen("splashScreen")
                            activity.finish()
                        }
                        }
                    }
                    else {
                        navigator.addFragment(
                            activity,
                            "mainScreenFrag",
                        )
                    }

                "picsScreenFrag" ->
                    pubSubHub.publish("myPicsScreenBack")

                "noInternetFrag" ->
                    if (BillingManager.isInitialized()) {
                        handleRestrictedAction(
                            activity,
                        ) {
                        activity.runOnUiThread {
                            MainNavigator.setCurrentScreen("splashScreen")
                            activity.finish()
                        }
                        }
                    }
                    else {
                        navigator.addFragment(
                            activity,
                            "mainScreenFrag",
                        )
                    }

                "mainScreenFrag" ->
                    handleRestrictedAction(
                        activity,
                    ) {
                    activity.runOnUiThread {
                        MainNavigator.setCurrentScreen("splashScreen")
                        activity.finish()
                    }
                    }
            }
        }
    }

    fun dismissPopup() {
        g_2.s(
            AppSettings.accessor.popupWindows
        )?.apply {
            dismiss()
            g_2.j(
                AppSettings.accessor.popupWindows
            )
        }
    }

    fun handleVisibilityChange(
        comingBackIntoView: Boolean,
    ) {
        // Leaving view switches to the preview on the UI thread; returning navigates only once
        // MainNavigator is initialized, after the current main-thread message.
        if (!comingBackIntoView) {
            activity.runOnUiThread {
                openPreviewFragment()
            }

        } else if (
            MainNavigator.isInitialized()
        ) {

            Handler(
                Looper.getMainLooper(),
            ).post { navigateAfterDelay() }
        }
    }
}
