/*
 * Closes the preview or the whole app when a local broadcast asks for it. Construction alone
 * registers the receiver with LocalBroadcastManager for two actions prefixed by the package name,
 * so only broadcasts sent through that manager in this process reach it.
 */
package app.wallpaper

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class PreviewCloseReceiver(
    private val activity: Activity,
) : BroadcastReceiver() {

    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(
            "${activity.packageName}.closePreview"
        )
        intentFilter.addAction(
            "${activity.packageName}.closeApp"
        )
        LocalBroadcastManager.getInstance(
            activity.applicationContext
        ).registerReceiver(this, intentFilter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        when (action) {
            activity.packageName + ".closePreview" -> {
                // Finishes the activity this one started with request code 100, if it is still
                // running.
                activity.finishActivity(100)
            }

            activity.packageName + ".closeApp" -> {
                // finishAndRemoveTask exists only from API 21; finishAffinity runs afterwards on
                // every level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.finishAndRemoveTask()

                activity.finishAffinity()
            }
        }
    }
}
