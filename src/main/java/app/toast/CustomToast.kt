/*
 * Wraps Toast.makeText, so callers get a toast that they still have to show.
 */
package app.toast

import android.content.Context
import android.widget.Toast

/** The app's toast helper: a plain android Toast. */
object CustomToast {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context, text, duration)
}
