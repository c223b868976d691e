/*
 * Shows a popup that offers to unlock the current wallpaper page by watching a rewarded ad, plus
 * an optional link to the premium offer. show builds the PopupWindow, adds it to the shared
 * AppSettings.popupWindows list and wires the two answer buttons. If no rewarded ad is ready, a
 * background coroutine polls for up to 8.5 seconds and then either plays the ad or calls
 * onNoAdAvailable. Most close paths go through dismissDialog, which posts dismissPopup to the UI
 * thread to dismiss the window and drop it from the list. The window's dismiss listener cancels
 * any polling job still running.
 */
package app.butterfly.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.GenericView
import com.sytenia.butterflies.live.wallpaper.utilities.AdController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.binding.UnlockPremiumDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.BillingManager
import app.wallpaper.EventBus

class DialogUnlockPremium {

    /**
     * Set by show and read by dismissDialog, which does nothing while it is null, so calling
     * dismissDialog before show has no effect.
     */
    private var activity: FragmentActivity? = null

    /** This dialog's own window, which dismissDialog closes wherever it stands in the list. */
    private var window: PopupWindow? = null

    /**
     * Returns at once for a finishing or destroyed activity, leaving window null. frag is used
     * only to open PremiumPopup, and onNoAdAvailable runs on the UI thread when the ad times out.
     */
    fun show(activity: FragmentActivity, frag: Fragment, onNoAdAvailable: () -> Unit) {
        if(activity.isFinishing || activity.isDestroyed){return}
        this.activity = activity
        val appConfig = AppConfig[activity.applicationContext]
        val analytics = Firebase.analytics
        val binding = UnlockPremiumDialogBinding.inflate(activity.layoutInflater)

        // The popup is appended to the shared list, and everything below reaches it through its own
        // reference, wherever it stands in the list.
        window = PopupWindow(
                binding.root,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
            )
        // The window is added before it is shown. If showing or dimming throws, the catch below
        // dismisses it if it is up and removes it from the list again.
        AppSettings.popupWindows.add(window)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = false
            update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            try {
                showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                adjustPopupWindow(this)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (isShowing) {
                    this.dismiss()
                }
                AppSettings.popupWindows.remove(this)
            }
        }

        // The premium link appears only when the price is known. Otherwise the text is hidden.
        if (BillingManager.isPriceKnown()) {
            val spannable = SpannableString(binding.removeAdText.text)
            // The span covers characters 0 to 9, since the end is exclusive, so removeAdText must
            // hold at least 10 characters or setSpan throws.
            setClickableSpan(spannable, 0, 10) {
                analytics.logEvent("myButtonPress") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myButtonName", "adFree")
                }
                // The span click already runs on the UI thread, so the dismissal posted by
                // dismissDialog runs straight away, before PremiumPopup opens.
                dismissDialog()
                PremiumPopup().show(activity, frag)
            }
            binding.removeAdText.apply {
                text = spannable
                movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            binding.removeAdText.visibility = View.GONE
        }

        binding.noPremiumAnswer.setListener(
            object : GenericView.GenericViewListener {
                override fun onClick() {
                    // Ignores the tap while either button is rippling or already active, so a
                    // double tap or a tap on the other answer cannot start a second action.
                    if (binding.noPremiumAnswer.isRippleActive() || binding.noPremiumAnswer.active || binding.yesPremiumAnswer.isRippleActive() || binding.yesPremiumAnswer.active) {
                        return
                    }
                    binding.noPremiumAnswer.setStateOff(true)
                }

                // The actual answer is handled here, after the button's ripple ends, rather than
                // in onClick.
                override fun onRippleFinished(state: Boolean) {
                    analytics.logEvent("myButtonPress") {
                        param("myScreenName", "dialogUnlockPremium")
                        param("myButtonName", "noRewardedVideo")
                    }
                    dismissDialog()
                }
            }
        )

        val adController = AdController[activity.applicationContext]
        // A local captured by both the yes listener and the dismiss listener set below, so the
        // dismiss listener sees a job started later.
        var coroutinesCheckJob: Job? = null
        binding.yesPremiumAnswer.setListener(
            object : GenericView.GenericViewListener {
                override fun onClick() {
                    if (binding.noPremiumAnswer.isRippleActive() || binding.noPremiumAnswer.active || binding.yesPremiumAnswer.isRippleActive() || binding.yesPremiumAnswer.active) {
                        return
                    }
                    binding.yesPremiumAnswer.setStateOn(false)
                }

                override fun onRippleFinished(state: Boolean) {
                    if (!adController.isRewardedReady) {
                        // Starts a load only if none is in progress, so repeated taps do not stack
                        // ad requests.
                        if (!adController.loadingVideo) {
                            adController.loadRewardedAd()
                        }
                        coroutinesCheckJob = GlobalScope.launch {
                            // Deadline on the uptime clock, so wall-clock changes do not affect
                            // it. If it starts at uptime 100000 ms, the loop gives up once uptime
                            // passes 108500.
                            val futureTime = SystemClock.uptimeMillis() + 8500
                            // This runs on a background dispatcher, so the switch to the spinner
                            // is posted to the UI thread.
                            postToUi(activity, binding)
                            // Wait until the rewarded ad is loaded or the timeout has passed
                            while (!activity.isFinishing && !activity.isDestroyed) {
                                // Checked every 100 ms, which gives roughly 85 checks before the
                                // timeout.
                                if (adController.rewardedAd != null) {
                                    activity.runOnUiThread {
                                        setupRewardAd(binding, adController, activity, analytics, appConfig)
                                    }
                                    // cancel only marks the coroutine. The delay below then throws
                                    // CancellationException, which ends the loop and skips the
                                    // code after it.
                                    this.cancel()
                                } else if (SystemClock.uptimeMillis() > futureTime) {
                                    activity.runOnUiThread {
                                        onNoAdAvailable()
                                        // The caller's callback runs before the popup is
                                        // dismissed.
                                        dismissDialog()
                                    }
                                    this.cancel()
                                }
                                delay(100)
                            }
                            // Reached only when the loop stops because the activity is finishing
                            // or destroyed, which dismissDialog skips.
                            activity.runOnUiThread { dismissPopup(window) }
                        }
                    } else {
                        // The ad is already loaded, so it plays immediately without showing the
                        // spinner.
                        setupRewardAd(binding, adController, activity, analytics, appConfig)
                    }
                }
            }
        )

        window?.run {
            // Stops the polling job when the popup closes, so it can't show an ad or call
            // onNoAdAvailable for a dismissed dialog. It goes on this dialog's own window even
            // when showing it failed above, never on another popup in the shared list.
            setOnDismissListener {
                coroutinesCheckJob?.apply {
                    if (isActive) {
                        cancel()
                    }
                }
            }
        }
    }

    /**
     * Forwards link clicks to the given lambda. It keeps the default link styling from super but
     * overrides the text colour.
     */
    private class CallbackSpan(val callback: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474cae")
        }
    }

    /**
     * Safe to call from any thread, because the dismissal is posted to the UI thread. It does
     * nothing when the activity is finishing or destroyed.
     */
    fun dismissDialog() {
        activity?.apply {
            if (!this.isDestroyed && !this.isFinishing) {
                runOnUiThread {
                    dismissPopup(this@DialogUnlockPremium.window)
                }
            }
        }
    }

    private fun setClickableSpan(
        spannable: SpannableString,
        start: Int,
        end: Int,
        callback: () -> Unit
    ) {
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range is not covered
        // by the span.
        spannable.setSpan(
            CallbackSpan(callback),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private companion object {
        /**
         * INVISIBLE keeps the hidden views' space, so the popup keeps its size while only the
         * progress bar shows.
         */
        private fun updateLoadingViews(binding: UnlockPremiumDialogBinding) {
            binding.yesPremiumAnswer.visibility = View.INVISIBLE
            binding.noPremiumAnswer.visibility = View.INVISIBLE
            binding.dialogPremiumText.visibility = View.INVISIBLE
            binding.circularBar.visibility = View.VISIBLE
        }

        private fun postToUi(activity: Activity, binding: UnlockPremiumDialogBinding) {
            activity.runOnUiThread {
                updateLoadingViews(binding)
            }
        }

        /**
         * Closes this instance's popup, wherever it stands in the shared list.
         */
        fun dismissPopup(window: PopupWindow?) {
            // Dismisses the given window and removes it from the shared list. No other popup in
            // the list is touched.
            window?.run {
                dismiss()
            }
            AppSettings.popupWindows.remove(window)
        }
    }

    private fun setupRewardAd(
        binding: UnlockPremiumDialogBinding,
        adController: AdController,
        activity: Activity,
        analytics: FirebaseAnalytics,
        appConfig: AppConfig
    ) {
        // Hides the dialog content while the full-screen ad covers it.
        binding.unlockLayout.visibility = View.INVISIBLE
        binding.circularBar.visibility = View.GONE
        // Becomes true only if the reward lambda below runs before the ad is dismissed. For
        // example, closing the ad early leaves it false, so picsCount becomes 2 and the page stays
        // locked.
        var adWatched = false
        adController.rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                if (!adWatched) {
                    AppSettings.picsCount = 2
                } else {
                    // When the reward was earned, this marks page AppSettings.pageIndex as
                    // unlocked under "lockedW" and sets picsCount to 1.
                    appConfig.putIndexedBool("lockedW", AppSettings.pageIndex, false)
                    EventBus.publish("myCorrectlyAdWatched")
                    AppSettings.picsCount = 1
                }
                analytics.logEvent("myEvent") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myEventName", "Reward ad dismissed. Finished watching: $adWatched")
                }
                // Starts loading the next ad so it is ready for the next request.
                adController.loadRewardedAd()
                dismissDialog()
                if (adController.debug) println("MSGG: Reward Closed")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                dismissDialog()
                analytics.logEvent("myEvent") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myEventName", "Reward ad failed")
                }
                if (adController.debug) println("MSGG: Reward Failed To Show")
            }

            override fun onAdShowedFullScreenContent() {
                // Clears the consumed ad as soon as it shows, so later null checks, such as the
                // polling loop's, do not try to play it again.
                adController.rewardedAd = null
            }
        }

        // The reward lambda unlocks the page, publishes the event, preloads the next ad and closes
        // the dialog.
        adController.rewardedAd?.show(activity) {
            if (adController.debug) println("MSGG: Successfully Watched")
            adWatched = true
            appConfig.putIndexedBool("lockedW", AppSettings.pageIndex, false)
            EventBus.publish("myCorrectlyAdWatched")
            adController.loadRewardedAd()
            dismissDialog()
        }

        // Logged right after show is called, whatever the ad's outcome.
        analytics.logEvent("myButtonPress") {
            param("myScreenName", "dialogUnlockPremium")
            param("myButtonName", "yesRewardedVideo")
        }
    }

    // Dims the content behind the popup window
    private fun adjustPopupWindow(popup: PopupWindow) {
        // Walks up from the content view to the view the window manager holds. From API 23 there
        // is one wrapper level, and one more when a background is set. The transparent background
        // set in show means two levels here.
        var container: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.contentView.parent as View
        } else {
            popup.contentView
        }
        if (popup.background != null) {
            container = container.parent as View
        }
        val wm = popup.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // The cast holds because the top popup view carries WindowManager.LayoutParams. A
        // dimAmount of 0.55 darkens what is behind to 55 percent, and updateViewLayout applies the
        // change.
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.55f
        wm.updateViewLayout(container, p)
    }

}
