/*
 * Opens a system screen for choosing a live wallpaper by trying three intents in turn, moving to
 * the next only when the previous launch throws ActivityNotFoundException. Each successful launch
 * sets a shared pending flag in AppSettings, which ResizeWatcher.handleResize reads so it does not
 * close the app while the picker is showing. When every launch fails, the flag is cleared and a
 * toast is shown.
 */
package app.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.widget.Toast
import app.toast.CustomToast
import com.sytenia.butterflies.live.wallpaper.LwLauncher
import com.sytenia.butterflies.live.wallpaper.R

class LiveWallpaperLauncher(private val activity: Activity) {
    /**
     * Sets the flag and stores an uptime-based time 2500 ms ahead; for example, uptime 10000
     * stores 12500.
     */
    private fun markPickerPending() {
        AppSettings.pickerPending = true
        AppSettings.lastTimestamp = SystemClock.uptimeMillis() + 2500
    }

    private fun clearPickerPending() {
        AppSettings.pickerPending = false
    }




    fun openLiveWallpaperPicker() {
        val intent = Intent()
        try {
            intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
            // The component is built from LwLauncher's package name and canonical class name; if
            // either is null, no intent is sent and the user gets a toast instead.
            val packageName = LwLauncher::class.java.`package`?.name
            val className = LwLauncher::class.java.canonicalName
            if (className != null && packageName != null) {
                val liveWallpaper = ComponentName(
                        packageName,
                        className
                )
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, liveWallpaper)
                activity.startActivityForResult(intent, 100)
                // Marked only after startActivityForResult returns, so a launch that throws never
                // leaves the flag set.
                markPickerPending()
            } else {
                clearPickerPending()
                CustomToast.makeText(
                        activity.applicationContext,
                        "We are sorry but your device does not support this live wallpaper :( ",
                        Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: ActivityNotFoundException) {
            try {
                // As a fallback, the generic chooser lists every live wallpaper, which is why a
                // toast tells the user which one to pick.
                val chooserIntent = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                activity.startActivityForResult(chooserIntent, 100)
                markPickerPending()
                CustomToast.makeText(
                        activity.applicationContext,
                        "Choose " + activity.getString(R.string.app_name) + " from list",
                        Toast.LENGTH_LONG
                ).show()
            } catch (e1: ActivityNotFoundException) {
                try {
                    val nookIntent = Intent()
                    // The last fallback uses a vendor-specific action string; all three launches
                    // use request code 100.
                    nookIntent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    activity.startActivityForResult(nookIntent, 100)
                    markPickerPending()
                } catch (e2: ActivityNotFoundException) {
                    clearPickerPending()
                    CustomToast.makeText(
                            activity.applicationContext,
                            "We are sorry but your device does not support live wallpapers :( ",
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }


}
