package app.butterfly.popup

import app.maps.currentPopup
import app.maps.popCurrentPopup
import app.ui.binding.ThankYouDialogBinding
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.customs.GenericView

class DimPopupListener(private val binding: ThankYouDialogBinding) : GenericView.GenericViewListener {
   /**
    * Turning the view off does not close the popup. Only onConfirm does that.
    */
   override fun onDisabled() { binding.thankYouView.setStateOn(false) }
   override fun onConfirm(disabled: Boolean) {
      val settings = AppSettings.accessor
      val wp = currentPopup(settings.popupWindows)
      if (wp != null) wp.dismiss()
      // The stack is popped whether or not a window was found.
      popCurrentPopup(settings.popupWindows)
   }
}
