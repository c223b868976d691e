/*
 * Shows a billing popup centered over an Activity with the screen dimmed behind it, and tracks
 * each shown window in the shared AppSettings.popupWindows list. show appends the new window and
 * shows it, and only then calls adjustDimming, which needs the window attached. Its two buttons
 * ripple one at a time. One dismisses and removes the last listed popup, and the other opens the
 * app's store listing.
 */
package app.butterfly.popup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import app.ui.binding.BillingDialogBinding
import app.wallpaper.AppSettings
import app.wallpaper.UrlOpener
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PopupHelper {
  // Dims the screen behind the shown popup
  private fun adjustDimming(window: PopupWindow) {
    // The view that holds the window's layout parameters is the content view's parent from M on,
    // and the content view itself on older versions.
    var popup = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.contentView.parent as View
    } else {
      window.contentView
    }
    // With a background set, step up one more parent
    if (window.background != null)
      popup = popup.parent as View
    val context = window.contentView.context
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val layoutParams = popup.layoutParams as WindowManager.LayoutParams
    // FLAG_DIM_BEHIND is ORed into the existing flags with dimAmount 0.55, and updateViewLayout
    // applies the change to the live window.
    layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    layoutParams.dimAmount = 0.55f
    windowManager.updateViewLayout(popup, layoutParams)
  }

  fun show(ac:Activity) {
    if (ac.isFinishing || ac.isDestroyed) {
      return  // Do nothing
    }

    val binding = BillingDialogBinding.inflate(ac.layoutInflater)
    AppSettings.apply {
      // false keeps the popup unfocusable. The new popup is appended last.
      popupWindows.add(PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false))
      popupWindows.lastOrNull()?.run {
         setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
         animationStyle = R.style.popup_window_animation
         isTouchable = true
         isOutsideTouchable = false
         update( 0,0,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
         // If showing or dimming throws, the error is logged and reported, a window that did get
         // shown is dismissed, and the entry appended above is removed, so the list keeps only
         // shown popups.
         try {
           showAtLocation(binding.root, Gravity.CENTER,0,0)
           adjustDimming(this)
         }
         catch (e:RuntimeException) {
           e.printStackTrace()
           FirebaseCrashlytics.getInstance().recordException(e)
           if(isShowing) dismiss()
           popupWindows.removeLastOrNull()
         }
      }
    }


    // Both buttons ignore clicks while either one ripples, and they act in onRippleEnd, after the
    // animation.
    binding.freeVersion.setListener(object : SimpleTextButton.TextButtonListener {
      override fun onClick() {
        if (binding.freeVersion.isRippling || binding.reinstallApp.isRippling) return

        binding.freeVersion.playRipple()
      }

      override fun onRippleEnd() {
        // Dismisses and drops the most recently appended popup, which is this one only if nothing
        // was appended to the list after it.
        AppSettings.run {
          popupWindows.lastOrNull()?.dismiss()
          popupWindows.removeLastOrNull()
        }
      }
    }
    )
    binding.reinstallApp.setListener(object : SimpleTextButton.TextButtonListener {
      override fun onClick() {
        if (binding.freeVersion.isRippling || binding.reinstallApp.isRippling) return
        binding.reinstallApp.playRipple()
      }

      override fun onRippleEnd() {
        // The intent targets only the store app's package and starts as a new task. If no activity
        // handles it, UrlOpener gets the web listing address for the same package instead. The
        // popup stays open either way.
        try {
          val playStoreIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + ac.packageName)
          )
          playStoreIntent.setPackage("com.android.vending")
          playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
          playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
          ContextCompat.startActivity(ac, playStoreIntent, null)
        } catch (e: ActivityNotFoundException) {
          UrlOpener(
            ac,
            "https://play.google.com/store/apps/details?id=" + ac.packageName
          )
        }
      }
    })
  }
}
