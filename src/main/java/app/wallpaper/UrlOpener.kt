package app.wallpaper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat

/**
 * Opens a URL from the constructor in the app that resolves it, and does nothing when no activity
 * resolves.
 */
class UrlOpener(context: Context, url: String) {
    init {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val packageName = resolveInfo?.activityInfo?.packageName
        if (packageName != null) {
            // A resolved package of "android" is the system chooser, so the intent is left
            // unpinned; otherwise it targets that app directly.
            if (packageName != "android") {
                intent.setPackage(packageName)
            }
            try {
                ContextCompat.startActivity(context, intent, null)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

}
