/*
 * Shows a small sound-setting popup over an anchor view, with a checkbox bound to the melody
 * preference and an exit button. showPopup adds a new PopupWindow to the shared AppSettings list
 * and configures whichever window currentPopup returns. The exit listener and the outside-touch
 * handler later dismiss that window and take it off the same list.
 */
package app.butterfly.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import app.maps.currentPopup
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.CheckBoxView
import app.ui.binding.SoundDialogBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CheckBoxPopup {
  private fun onOutsideTouch(popupWindow: PopupWindow, view: View, event: MotionEvent): Boolean {
    // Only an outside touch closes the popup and drops its list entry; any other event returns
    // false and reaches the window as usual.
    if (event.action == MotionEvent.ACTION_OUTSIDE) {
      popupWindow.dismiss()
      AppSettings.accessor.popupWindows.remove(popupWindow)
      return true
    }
    return false
  }
  
  private fun saveCheckState(config: AppConfig, view: CheckBoxView) {
    // Stored as 1 when checked and 0 otherwise, and showPopup treats any nonzero value as checked.
    // The restartMusic flag is left for other code to act on.
    config.melodyPref.setValue(if (view.checked) 1 else 0)
    AppSettings.accessor.restartMusic = true
  }
  
  private fun Float.dpToPx(): Int {
    val density = Resources.getSystem().displayMetrics.density
    return (this * density).toInt()
  }
  
  @SuppressLint("ClickableViewAccessibility") // not clicked, just outside touches
  fun showPopup(activity: Activity, anchor: View) {
    if (activity.isFinishing || activity.isDestroyed) return
    
    // A zero width would give an empty popup, so the method stops here. Otherwise a 1000 px anchor
    // gives a 963 px popup shifted 18 px right, which centres it.
    if (anchor.width <= 0) return
    
    // making popup 96.3% in size of parent view
    val popupWidth = (anchor.width * 0.963f).toInt()
    // positioning view in center
    val xOffset = ((anchor.width - popupWidth) * 0.5f).toInt()
    val config = AppConfig.getInstance(activity.applicationContext)
    
    val binding = SoundDialogBinding.inflate(activity.layoutInflater)
    
    val settings = AppSettings.accessor
    settings.popupWindows += PopupWindow(binding.root, popupWidth, 75f.dpToPx(), false)
    val popup = currentPopup(settings.popupWindows)
    popup?.let {
      it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      it.animationStyle = R.style.popup_window_animation
      it.isTouchable = true
      it.isOutsideTouchable = true
      it.update(0, 0, popupWidth, 75f.dpToPx())
      try {
        // The -81 dp offset lifts the 75 dp popup above the anchor's bottom edge, so it covers the
        // anchor's lower part and ends 6 dp above that edge.
        it.showAsDropDown(anchor, xOffset, -81f.dpToPx())
      } catch (e: RuntimeException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
    
        if (it.isShowing) { it.dismiss() }
  
        AppSettings.accessor.popupWindows.remove(it)
      }
      it.setTouchInterceptor { view, event -> onOutsideTouch(popup, view, event) }
    }
    
    val listener = CheckBoxPopupListener(binding, popup)
    binding.exitButton.setListener(listener)

    binding.soundCheckBox.apply {
      checked = config.melodyPref.getValue() != 0
      setToggleListener { saveCheckState(config, this) }
    }
  }
}
