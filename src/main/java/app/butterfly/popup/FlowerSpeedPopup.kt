/*
 * Opens a slider over the anchor view that sets the speed of the wallpaper's flowers. The popup is
 * a non-focusable PopupWindow. It closes when the exit button's ripple finishes or on a touch
 * outside it, and it is also removed if it fails to show. Each slider change writes the new value
 * to the in-memory flowers object and to FlowersDao under data.id. It then sets every slot of the
 * shared flowerSpeedChanged array to true.
 */
package app.butterfly.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import app.ui.binding.FlowersDialogBinding
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView.ImageButtonListener
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.sytenia.butterflies.live.wallpaper.decoders.room.FlowersDao
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Shows the flower-speed slider in a PopupWindow over the anchor. Each window is pushed onto the
 * shared popupWindows list, and every close path takes this window's entry off.
 */
class FlowerSpeedPopup {

    @SuppressLint("ClickableViewAccessibility")
    fun show(activity: Activity, anchor: View, data: DataEnsemblePojo) {
        // A zero width means the anchor has not been laid out yet, which would give a popup width
        // of zero.
        if (activity.isFinishing || activity.isDestroyed || anchor.width <= 0) return

        val binding = FlowersDialogBinding.inflate(activity.layoutInflater)
        // Centers a popup slightly narrower than the anchor. For a 1000 px anchor, the width is
        // 963 and the x offset is (1000 - 963) * 0.5 = 18.5, which becomes 18 px.
        val windowW = (anchor.width * 0.963f).toInt()
        val windowOffset = (anchor.width - windowW) * 0.5f
        // The last argument makes the popup non-focusable, and its height is fixed at 75 dp.
        val window = PopupWindow(binding.root, windowW, dpToPx(75f), false)
        // The window is registered before it is shown, so the catch below must take it off the
        // list again.
        AppSettings.accessor.popupWindows.add(window)
        window.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = true
            update(0, 0, windowW, dpToPx(75f))
            try {
                // The y offset of -81 dp is 6 dp more than the 75 dp height, so the popup's bottom
                // edge sits 6 dp above the anchor's bottom edge.
                showAsDropDown(anchor, windowOffset.toInt(), dpToPx(-81f))
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (isShowing) dismiss()
                AppSettings.accessor.popupWindows.remove(this)
            }
            // Outside touches reach this interceptor because isOutsideTouchable is set above.
            setTouchInterceptor { v, event -> handleTouch(this, v, event) }
        }

        binding.exitButton.setListener(object : ImageButtonListener {
            override fun onClick() {
                if (!binding.exitButton.isRippling) binding.exitButton.playRipple()
            }

            override fun onRippleFinished() {
                // Closes this popup, whichever popup is on top.
                window.dismiss()
                AppSettings.accessor.popupWindows.remove(window)
            }
        })

        val flowers = data.flowers
        val flowersDao = AppDatabase.getDatabase(activity).flowersDao()

        val scrollBar = binding.scrollBar
        scrollBar.mapValues(AppSettings.accessor.flowerSpeedRange)
        // fwSpeed must be non-null here, or the !! throws before the value listener is attached.
        scrollBar.setInitialValue(flowers.fwSpeed!!)
        scrollBar.setValueListener { newValue: Float -> saveFlowerSpeed(flowers, flowersDao, data, newValue) }
    }

    private fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    companion object {
        // Utility method to handle touch events
        private fun handleTouch(popupWindow: PopupWindow, v: View?, event: MotionEvent): Boolean {
            // ACTION_OUTSIDE closes the popup and takes it off the shared list. Returning false
            // for all other events lets the slider and buttons receive them.
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popupWindow.dismiss()
                AppSettings.accessor.popupWindows.remove(popupWindow)
                // consume touch event
                return true
            }
            return false
        }

        private fun saveFlowerSpeed(
            flower: DataEnsemblePojo.FlowersPojo, flowersRecord: FlowersDao,
            data: DataEnsemblePojo, newValue: Float
        ) {
            // Runs on every value the slider reports. The pojo is updated first, so the value
            // stored through FlowersDao is the same one the in-memory data now holds.
            flower.fwSpeed = newValue
            flowersRecord.storeFlowerSpeed(data.id, flower.fwSpeed!!)

            // Raises the flower-speed flag for each reader.
            AppSettings.accessor.flowerSpeedChanged.fill(true)
        }
    }
}
