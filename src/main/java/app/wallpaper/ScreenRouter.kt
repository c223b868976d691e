/*
 * Decides where the app goes when the user steps back from the current screen, or when the
 * activity leaves and returns to view. Navigation state lives in MainNavigator.currentScreen:
 * routeToCurrentScreen first closes an open popup, otherwise it switches on that tag to add or
 * swap a fragment, publish an event, or run the rating/ad gate and then finish the activity.
 * Visibility changes park the preview behind limboFrag and later swap limboFrag for the remembered
 * screen. Callbacks that can run after a dialog closes check first that the activity is still
 * alive.
 */
package app.wallpaper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import app.butterfly.popup.AdDialog
import app.butterfly.popup.RatingDialog
import app.maps.currentPopup
import app.maps.popCurrentPopup

class ScreenRouter(
    private val activity: FragmentActivity,
) {
    /**
     * Obtained once per router from the application context.
     */
    private val navigator =
        MainNavigator.get(
            activity.applicationContext,
        )

    /**
     * Shows a rating dialog, an ad dialog or nothing depending on which code computeAdMode
     * returns, then calls onAdClosed; if the mode matches none of codeOne, codeTwo and codeThree,
     * nothing is shown and onAdClosed never runs.
     */
    private fun handleRestrictedAction(
        activity: Activity,
        onAdClosed: () -> Unit,
    ) {
        AppConfig.get(
            activity.applicationContext,
        ).let { cfg ->
            cfg.computeAdMode().let {

                if (it == cfg.codeOne) {
                    RatingDialog().show(
                        activity,
                        rated = { },
                    ) {
                        // The dialog can close after the activity is gone, so the callback is
                        // dropped in that case.
                        if (!activity.isDestroyed && !activity.isFinishing)
                            onAdClosed()
                    }
                } else if (it == cfg.codeTwo) {
                    AdDialog().show(activity) {
                        if (!activity.isDestroyed && !activity.isFinishing)
                            onAdClosed()
                    }
                } else if (it == cfg.codeThree){
                    if (!activity.isDestroyed && !activity.isFinishing)
                        onAdClosed()
                }
            }
        }
    }

    /**
     * Marks splashScreen as current before finishing, so code that later reads currentScreen does
     * not see consentScreen.
     */
    private fun exitAfterConsent() {
        MainNavigator.currentScreen = "splashScreen"
        activity.finish()
    }

    private fun exitAfterSplash() {
        MainNavigator.currentScreen = "splashScreen"
        activity.finish()
    }

    private fun swapPreviewForLimbo() {
        with (MainNavigator) {
            // Only while showPreviewFrag is current: the pending picker mark is cleared before the
            // swap and popups are cleared after it.
            if (currentScreen == "showPreviewFrag") {
                AppSettings.accessor.pickerPending = false
                get(activity.applicationContext).swapFragment(
                    activity = activity,
                    newScreen = "limboFrag",
                    oldScreen = "showPreviewFrag",
                )
                AppSettings.accessor.clearPopups()
            }
        }
    }

    /**
     * Runs from a posted message, so by then the activity may be finishing or MainNavigator not
     * ready; either case returns without navigating.
     */
    private fun navigateAfterDelay() {
        if (activity.isDestroyed ||
            activity.isFinishing
        ) return

        if (!MainNavigator.initialized)
            return

        // Until uptime passes lastTimestamp the app goes to picsScreenFrag: with lastTimestamp
        // 5000 and uptime 4000 it is picsScreenFrag, at uptime 6000 it is the remembered
        // currentScreen.
        val destTag =
            if (SystemClock.uptimeMillis() > AppSettings.accessor.lastTimestamp)
                MainNavigator.currentScreen
            else
                "picsScreenFrag"

        // limboFrag is named as the screen being replaced, matching the swap made in
        // swapPreviewForLimbo.
        MainNavigator.get(activity.applicationContext).swapFragment(
            activity = activity,
            newScreen = destTag,
            oldScreen = "limboFrag",
        )
    }

    /**
     * Acts as a back step: an open popup is closed first and nothing else happens on that call.
     */
    fun routeToCurrentScreen() {
        if (AppSettings.accessor.popupWindows.isNotEmpty()) {
            dismissPopup()
            return
        }

        with (MainNavigator.currentScreen) {
            // Tags without a branch here fall through and nothing happens.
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
                    if (BillingManager.isPurchased()) {
                        // When isPurchased is true the gate runs and the activity finishes after
                        // it; otherwise the main screen is added and the activity stays. The
                        // noInternetFrag branch below follows the same steps.
                        handleRestrictedAction(
                            activity,
                        ) {
                        // runOnUiThread runs the block at once when already on the UI thread and
                        // posts it otherwise.
                        activity.runOnUiThread {
                            MainNavigator.currentScreen = "splashScreen"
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
                    EventBus.publish("myPicsScreenBack")

                "noInternetFrag" ->
                    if (BillingManager.isPurchased()) {
                        handleRestrictedAction(
                            activity,
                        ) {
                        activity.runOnUiThread {
                            MainNavigator.currentScreen = "splashScreen"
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
                        MainNavigator.currentScreen = "splashScreen"
                        activity.finish()
                    }
                    }
            }
        }
    }

    /**
     * Closes the popup returned by currentPopup and then calls popCurrentPopup; when currentPopup
     * returns null neither happens and the list is left as it is.
     */
    fun dismissPopup() {
        currentPopup(
            AppSettings.accessor.popupWindows
        )?.apply {
            dismiss()
            popCurrentPopup(
                AppSettings.accessor.popupWindows
            )
        }
    }

    fun handleVisibilityChange(
        comingBackIntoView: Boolean,
    ) {
        // Leaving view swaps the preview for the limbo screen on the UI thread; returning
        // navigates only once MainNavigator is initialized, after the current main-thread message.
        if (!comingBackIntoView) {
            activity.runOnUiThread {
                swapPreviewForLimbo()
            }

        } else if (
            MainNavigator.initialized
        ) {

            // Queues navigateAfterDelay behind messages already pending on the main looper, which
            // is why that method rechecks its conditions.
            Handler(
                Looper.getMainLooper(),
            ).post { navigateAfterDelay() }
        }
    }
}
