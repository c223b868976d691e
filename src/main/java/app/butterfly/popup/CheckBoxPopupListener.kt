package app.butterfly.popup

import app.maps.currentPopup
import app.maps.popCurrentPopup
import app.wallpaper.AppSettings
import app.ui.binding.SoundDialogBinding
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView

class CheckBoxPopupListener(private val binding: SoundDialogBinding) : ImageButtonView.ImageButtonListener {
  override fun onToggle() {
    // Activates the exit button on the first toggle only. Later toggles leave it as it is.
    if (!binding.exitButton.isActive()) { binding.exitButton.activate() }
  }
  
  override fun onClose() {
    val settings = AppSettings.accessor
    val wp = currentPopup(settings.popupWindows)
    if (wp != null) wp.dismiss()
    // The stack is popped whether or not a window was found.
    popCurrentPopup(settings.popupWindows)
  }
}
