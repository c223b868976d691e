/*
 * Shows a modal yes/no dialog over an Activity and runs the caller's callback only after the yes
 * button's ripple finishes. Both buttons share one gate: a click is ignored while either button is
 * rippling, so only one choice can animate at a time. Yes calls onYesClick and then dismisses,
 * while no and the toolbar only dismiss.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import app.ui.binding.ResetAnswerDialogBinding
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton

class ConfirmDialog {
  fun show(
    activity: Activity,
    onYesClick: () -> Unit
  ) {
    // Showing a Dialog on a finishing or destroyed Activity can throw, so nothing is built in that
    // case.
    if (activity.isFinishing || activity.isDestroyed) {
      return  // Do nothing
    }

    val binding = ResetAnswerDialogBinding.inflate(activity.layoutInflater)
    val dialog = Dialog(activity, android.R.style.Theme_Dialog)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(binding.root)
    dialog.setCanceledOnTouchOutside(false)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()

    // The action happens in onRippleEnd, not onClick, so it waits for the ripple animation to end,
    // and onYesClick runs while the dialog is still showing.
    binding.resetYesButton.setListener(object : SimpleTextButton.TextButtonListener {
      override fun onClick() {


        if (binding.resetYesButton.isRippling || binding.resetNoButton.isRippling) {
          return
        }

        binding.resetYesButton.playRipple()

      }

      override fun onRippleEnd() {
        onYesClick()
        dialog.dismiss()
      }
    })


    binding.resetNoButton.setListener(object : SimpleTextButton.TextButtonListener {
      override fun onClick() {


        if (binding.resetYesButton.isRippling || binding.resetNoButton.isRippling) {
          return
        }
        binding.resetNoButton.playRipple()

      }

      override fun onRippleEnd() {
        dialog.dismiss()
      }
    })

    binding.resetToolbar.setListener {

      if (binding.resetYesButton.isRippling || binding.resetNoButton.isRippling) {
        return@setListener
      }
      dialog.dismiss()
    }
  }
}
