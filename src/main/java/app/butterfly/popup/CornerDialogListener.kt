/*
 * Handles taps on the dialog's view. A click only switches its state off, and navigation waits
 * until the ripple has finished. It then opens the publisher's search in the Play Store app, falls
 * back to the web page when that app cannot take the intent, and closes the dialog.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.toast.CustomToast
import app.ui.binding.ToastMoreDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.UrlOpener
import com.sytenia.butterflies.live.wallpaper.customs.GenericView

class CornerDialogListener(
 private val binding: ToastMoreDialogBinding,
 private val activity: Activity,
 private val dialog: Dialog
) : GenericView.GenericViewListener {
    override fun onClick() { binding.moreToastView.setStateOn(false) }
    override fun onRippleFinished(state: Boolean) {
        val config = AppConfig.getInstance(activity.applicationContext)
        val id = config.storeInfo.storeName
        // The single-space publisher name (no server answer yet) makes this show a toast only, with no
        // store link.
        if (id == " ") {
          CustomToast.makeText(activity.applicationContext, "No internet, try again", Toast.LENGTH_LONG).show()
        } else {
          try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$id"))
            // Pinning the package makes startActivity throw ActivityNotFoundException when the
            // Play Store app is absent, which sends control to the web fallback below.
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ContextCompat.startActivity(activity, intent, null)
          } catch (e: ActivityNotFoundException) {
            UrlOpener(activity, "https://play.google.com/store/apps/developer?id=$id")
          }
        }
        // Runs after every branch that ends normally, including the toast-only one.
        dialog.dismiss()
    }
}
