/*
 * Wraps a Context, creating instances only through the companion's LazyHolder base. It also offers
 * closePreviewSoon: for a preview, when sdkAtLeast24 is set, it waits about 600 ms in a coroutine.
 * It then broadcasts a local close-preview intent unless keepPreviewOpen is set.
 */
package app.wallpaper

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WallpaperContext private constructor(base: Context) : ContextWrapper(base) {

  companion object : LazyHolder<WallpaperContext, Context>(::WallpaperContext) {
    fun closePreviewSoon(context: Context, isPreview: Boolean) {
      if (isPreview && AppSettings.accessor.sdkAtLeast24) {
        GlobalScope.launch {
          // Wait about 600 ms before asking the preview to close
          val expected = SystemClock.uptimeMillis() + 600
          while (expected > SystemClock.uptimeMillis()) {
            delay(100)
          }

          if (!AppSettings.accessor.keepPreviewOpen) {
            LocalBroadcastManager.getInstance(context.applicationContext)
                .sendBroadcast(Intent(context.packageName + ".closePreview"))
          }
          // The flag is cleared in both cases, so one keepPreviewOpen request skips only the next
          // close.
          AppSettings.accessor.keepPreviewOpen = false
        }
      }
    }
  }
}
