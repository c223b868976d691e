/*
 * Shows a transparent dialog with no title near the activity window's top-right corner and hands
 * its view to a listener that runs the action and dismisses the dialog. A touch outside the dialog
 * also closes it.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import app.ui.binding.ToastMoreDialogBinding

class CornerDialog {
    private fun Float.dpToPx(): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (this * density).toInt()
    }
  
    fun showDialog(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
    
        val binding = ToastMoreDialogBinding.inflate(activity.layoutInflater)
    
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
    
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    
        dialog.show()
    
        dialog.window?.run {
            val wl: android.view.WindowManager.LayoutParams = attributes
            // With END gravity, x counts in from the right edge, so the dialog sits 30 dp from the
            // right and 45 dp from the top.
            wl.gravity = Gravity.TOP or Gravity.END
            wl.y = 45f.dpToPx()
            wl.x = 30f.dpToPx()
            attributes = wl
        }
    
        binding.moreToastView.setListener(CornerDialogListener(binding, activity, dialog))
    }
}
