package app.butterfly.popup

import app.maps.currentPopup
import app.maps.popCurrentPopup
import app.ui.binding.ThankYouDialogBinding
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.customs.GenericView

class DimPopupListener(private val binding: ThankYouDialogBinding) : GenericView.GenericViewListener {
   /**
    * A click only starts the ripple. The popup closes when the ripple has finished.
    */
   override fun onClick() { binding.thankYouView.setStateOn(false) }
   override fun onRippleFinished(disabled: Boolean) {
      val settings = AppSettings.accessor
      val popup = currentPopup(settings.popupWindows)
      if (popup != null) popup.dismiss()
      // The stack is popped whether or not a window was found.
      popCurrentPopup(settings.popupWindows)
   }
}
