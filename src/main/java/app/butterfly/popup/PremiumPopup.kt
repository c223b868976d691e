/*
 * Shows a centered premium-purchase popup over a dimmed screen; tapping its button launches the
 * billing flow for the given fragment. show builds a PopupWindow, adds it to the shared
 * AppSettings.popupWindows list and displays it. If BillingManager reports a purchase, the popup
 * is closed right away; otherwise the button shows the current price. The activity and window are
 * kept in fields so that refresh and the toolbar can later dismiss this very window on the UI
 * thread and drop it from the list. A failed showAtLocation is reported to Crashlytics, and the
 * window is taken off the list again.
 */
package app.butterfly.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.GenericView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.binding.PurchaseDialogBinding
import app.wallpaper.AppSettings
import app.wallpaper.BillingManager

class PremiumPopup {

    /**
     * This stays null until show passes its first check, so refresh does nothing before then.
     */
    private var activity: FragmentActivity? = null

    /** This popup's own window, which every close path dismisses and takes off the list. */
    private var window: PopupWindow? = null

    fun show(appcompact: FragmentActivity?, fragment: Fragment) {
        // A null, finishing or destroyed host returns before any field or list is touched.
        if (appcompact == null || appcompact.isFinishing || appcompact.isDestroyed) return
        activity = appcompact
        val binding = PurchaseDialogBinding.inflate(appcompact.layoutInflater)
        // Every later step addresses this popup's own window, wherever it stands in the list.
        window = PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        // The window is registered before showing; the catch below removes it if display fails.
        AppSettings.popupWindows.add(window)
        val popupWindow = window
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.animationStyle = R.style.popup_window_animation
            popupWindow.isTouchable = true
            popupWindow.isOutsideTouchable = false
            popupWindow.update(0, 0, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            try {
                popupWindow.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                // Dimming runs only after showAtLocation succeeds, because it walks the popup's
                // attached parent views.
                dimBackground(popupWindow)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (popupWindow.isShowing) popupWindow.dismiss()
                AppSettings.popupWindows.remove(popupWindow)
            }
        }
        val bilingClient = BillingManager.get(appcompact.applicationContext)
        // When a purchase exists, the popup closes at once through refresh; otherwise the button
        // is given the price.
        if (BillingManager.isPurchased()) {
            if (popupWindow != null) {
                val old = popupWindow
                // Each branch acts only if the popup really showed (the catch path leaves it
                // hidden) and the host is alive.
                if (old.isShowing && !appcompact.isFinishing && !appcompact.isDestroyed) {
                    refresh()
                }
            }
        } else {
            if (popupWindow != null) {
                val old = popupWindow
                if (old.isShowing && !appcompact.isFinishing && !appcompact.isDestroyed) {
                    // The two literals yield three spaces before the price: a price of "2.99"
                    // gives "Go Premium   2.99".
                    binding.premiumButton
                        .setButtonText("Go Premium " + "  " + bilingClient.priceState.getPrice())
                }
            }
        }
        binding.premiumButton
            .setListener(object : GenericView.GenericViewListener {
                // The state flag is ignored; the flow starts only after the ripple has finished.
                override fun onRippleFinished(state: Boolean) {
                    if (popupWindow != null) {
                        val old = popupWindow
                        // The billing flow starts only while this popup is showing.
                        if (old.isShowing) {
                            bilingClient.launchBillingFlow(fragment)
                        }
                    }
                }

                override fun onClick() {
                    if (!binding.premiumButton.active) binding.premiumButton.setStateOn(false)
                }
            })
        // The toolbar acts as the close control, reusing refresh's host checks.
        binding.toolbar.setListener { refresh() }
    }

    fun refresh() {
        // The host is checked before posting; runOnUiThread runs the block at once on the UI
        // thread and queues it otherwise.
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) return
        activity?.runOnUiThread {
            dismissPopupWindow()
        }
    }

    /**
     * Closes this popup, whichever popup is on top; once closed, both calls do nothing.
     */
    private fun dismissPopupWindow() {
        val popupWindow = window
        popupWindow?.dismiss()
        AppSettings.popupWindows.remove(popupWindow)
    }

    // Dims the screen behind the popup by updating its window's layout params
    @SuppressLint("NewApi")
    private fun dimBackground(popupWindow: PopupWindow) {
        // On M and later the walk starts at the content view's parent, and with a background set
        // it climbs one more level, aiming at the view that holds the window's
        // WindowManager.LayoutParams.
        var v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.contentView.parent as View
        } else {
            popupWindow.contentView
        }
        if (popupWindow.background != null) {
            v = v.parent as View
        }
        val manager = popupWindow.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The cast succeeds only for the popup's root view; any other level throws
        // ClassCastException, which show's catch records.
        val layoutParams = v.layoutParams as WindowManager.LayoutParams
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // A dimAmount of 0 would leave the screen unchanged and 1 would turn it black; 0.55
        // darkens it a little over half.
        layoutParams.dimAmount = 0.55f
        manager.updateViewLayout(v, layoutParams)
    }

}
