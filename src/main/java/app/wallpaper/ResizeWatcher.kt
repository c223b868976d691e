/*
 * Debounces surface size changes for a libGDX wallpaper with a small state machine that moves only
 * on repeated calls. State 0 is idle, state 1 waits 500 ms for a size change to settle, and state
 * 2, used only by handleResize, waits 2000 ms before closing the app. width and height cache the
 * last positive Gdx.graphics size, which each call compares with the size passed in. Deadlines are
 * checked only when the next call arrives.
 */
package app.wallpaper

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.badlogic.gdx.Gdx
import kotlin.system.exitProcess

class ResizeWatcher {

    private var state = 0
    private var height = 0
    private var width = 0
    private var deadline:Long = 0

    fun handleResizeLegacy(width: Int, height: Int, sizeChanged: ()->Unit, rotation: ()->Unit) {
        if(Gdx.graphics.height != 0) {
            this.height = Gdx.graphics.height
        }
        if(Gdx.graphics.width != 0){
            this.width = Gdx.graphics.width
        }

        when (state){
            0 -> {
                if ((this.height == 0 || height == this.height ) && width == this.width) return
                // A change counts as rotation when the sides roughly swap. Cached 1080x2340 with
                // new 2340x1080 gives 1080 > 972 and 2340 > 2106, so it is a rotation; a new
                // 1080x2200 fails the second test and waits as a resize.
                if (height > this.width * 0.9f && width > this.height * 0.9F) {
                    rotation()
                    return
                }
                deadline = SystemClock.uptimeMillis() + 500
                state = 1
            }
            1 -> {
                if ((this.height == 0 || height == this.height ) && width == this.width) {
                    state = 0
                    return
                }
                // sizeChanged fires only if a call after the deadline still sees a different size;
                // a matching size before then returns the state to idle.
                if (SystemClock.uptimeMillis() > deadline) {
                    sizeChanged()
                    state = 0
                }
            }
        }
    }




    fun handleResize(context: Context, width: Int, height: Int, sizeChanged: ()->Unit, rotation: ()->Unit) {
        if(Gdx.graphics.height > 0) {
            this.height = Gdx.graphics.height
        }
        if(Gdx.graphics.width > 0){
            this.width = Gdx.graphics.width
        }
        when (state){
            0 -> {
                // A zero-height surface, or one exactly as tall as the stored preview height, with
                // no picker pending, starts the 2000 ms countdown to exit.
                if ((Gdx.graphics.height < 1 || this.height == AppSettings.previewHeight)
                    && !AppSettings.pickerPending) {
                    deadline = SystemClock.uptimeMillis() + 2000
                    state = 2
                    return
                }
                if (height == this.height && width == this.width) return
                if (height > this.width * 0.9f && width > this.height * 0.9F) {
                    rotation()
                    return
                }
                deadline = SystemClock.uptimeMillis() + 500
                state = 1
            }
            1 -> {
                if (Gdx.graphics.height < 1 || this.height == AppSettings.previewHeight) {
                    deadline = SystemClock.uptimeMillis() + 2000
                    state = 2
                    return
                }
                if (width == this.width && height == this.height) {
                    state = 0
                    return
                }
                if (SystemClock.uptimeMillis() > deadline) {
                    sizeChanged()
                    state = 0
                }
            }
            2 -> {
                // Leaves the countdown once a real, non-preview height appears or the picker flag
                // is set.
                if ((Gdx.graphics.height >= 1 && this.height != AppSettings.previewHeight) || AppSettings.pickerPending) {
                    state = 0
                    return
                }
                if (SystemClock.uptimeMillis() > deadline) {
                    AppSettings.sceneSetUp = false
                    val intent = Intent(context.packageName + ".closeApp")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    // sceneSetUp is cleared and the local closeApp broadcast is sent first,
                    // because exitProcess ends the process at once.
                    exitProcess(0)
                }
            }
        }

    }

}
