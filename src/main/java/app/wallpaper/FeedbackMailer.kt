/*
 * Opens an email app with a prefilled feedback message, showing a toast instead when no installed
 * app can handle the mailto intent.
 */
package app.wallpaper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.sytenia.butterflies.live.wallpaper.R
import app.toast.CustomToast

class FeedbackMailer(private val context: Context) {
  fun sendFeedback() {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
      // ACTION_SENDTO with mailto: data matches only email clients, while the recipient is
      // supplied through EXTRA_EMAIL.
      data = Uri.parse("mailto:")
      putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
      putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
      putExtra(Intent.EXTRA_TEXT, "Your message: \n\n")
    }
    try {
      context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      CustomToast.makeText(context, "No email clients installed. Feedback cannot be sent!", Toast.LENGTH_SHORT).show()
    }
  }
}
