package app.butterfly.popup

import android.widget.PopupWindow
import app.wallpaper.AppSettings
import app.ui.binding.SoundDialogBinding
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView

class CheckBoxPopupListener(private val binding: SoundDialogBinding, private val popup: PopupWindow?) : ImageButtonView.ImageButtonListener {
  override fun onClick() {
    // Ripples the exit button on the first tap only. Later taps during the ripple leave it as it is.
    if (!binding.exitButton.isRippling) { binding.exitButton.startRipple() }
  }
  
  override fun onRippleFinished() {
    if (popup != null) popup.dismiss()
    // This popup's entry is taken off whether or not a window was found.
    AppSettings.accessor.popupWindows.remove(popup)
  }
}
