/*
 * Shows a centred thank-you popup that dims the screen behind it. showPopup adds a new PopupWindow
 * to the shared AppSettings list, configures the one currentPopup returns, shows it and then sets
 * the dim flag on its window. DimPopupListener dismisses it later. If the show fails, the catch
 * calls popCurrentPopup on that list.
 */
package app.butterfly.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.maps.currentPopup
import app.maps.popCurrentPopup
import app.ui.binding.ThankYouDialogBinding
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DimPopup {
   
   private fun applyDimBehind(window: PopupWindow) {
      // Walks up from the content view to the view the window manager holds. On API 23 and newer
      // the content sits inside a wrapper, and a set background adds one more level. showPopup
      // always sets a background, so the extra level always applies here.
      var container: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         window.contentView.parent as View
      } else {
         window.contentView
      }
      if (window.background != null) {
         container = container.parent as View
      }
      
      val context = window.contentView.context
      val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      val params = container.layoutParams as WindowManager.LayoutParams
      params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
      params.dimAmount = 0.55f
      windowManager.updateViewLayout(container, params)
   }
   
   fun showPopup(activity: Activity) {
      if (activity.isFinishing || activity.isDestroyed) return
      
      val binding = ThankYouDialogBinding.inflate(activity.layoutInflater)
      
      val settings = AppSettings.accessor
      settings.popupWindows += PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
      
      val popup = currentPopup(settings.popupWindows)
      popup?.let {
         it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
         it.animationStyle = R.style.popup_window_animation
         it.isTouchable = true
         it.isOutsideTouchable = false
         it.update(0,  0,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
         try {
            it.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
            // This call must follow showAtLocation. Before the popup is attached, the parent
            // lookups and the layout-params cast throw, and the catch below would treat that as a
            // failed show.
            applyDimBehind(it)
         } catch(e: RuntimeException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            
            if (it.isShowing) { it.dismiss() }
  
            popCurrentPopup(AppSettings.accessor.popupWindows)
         }
      }
      
      binding.thankYouView.registerListener(DimPopupListener(binding))
   }
}
