/*
 * Sets the navigator's initialized flag while this fragment's view exists. When the view is
 * created, it also raises the stored timestamp to at least one second past the current uptime.
 */
package app.screens

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import app.wallpaper.AppSettings
import app.wallpaper.MainNavigator
import com.sytenia.butterflies.live.wallpaper.R
import kotlin.math.max

class LimboFragment : Fragment(R.layout.fragment_limbo) {

    override fun onDestroyView() {
        MainNavigator.apply {
            initialized = false
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainNavigator.apply {
            initialized = true
        }
        // Keep the later of the stored timestamp and one second from now
        val lastTimestamp = AppSettings.accessor.let {
            // Example: a stored 5000 with an uptime of 2000 gives max(5000, 3000) = 5000, while a
            // stored 0 gives 3000.
            max(
                it.lastTimestamp,
                SystemClock.uptimeMillis() + 1000
            )
        }
        AppSettings.accessor.lastTimestamp = lastTimestamp
    }
}
