/*
 * Shows a centered, dimmed popup saying the butterfly total is limited to 25 and offering to cut
 * it by 15. OK and the toolbar only close it. "Remove 15" closes it, then spreads the cut over the
 * ensemble's quantities and drops entries left at zero. It then saves the butterfly part as JSON,
 * publishes "bfNrChanged" and raises the reload flags. As in ButterflyPopup, the window is pushed
 * onto AppSettings.accessor.popupWindows, and every dismiss path removes it.
 */
package app.butterfly.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.ui.binding.TooMuchButterfliesDialogBinding
import app.wallpaper.AppSettings
import app.wallpaper.EventBus
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

/**
 * "Too many butterflies" popup with automatic removal of 15 butterflies.
 */
class MaxLimitPopup {

    @SuppressLint("ClickableViewAccessibility")
    fun show(activity: Activity, data: DataEnsemblePojo) {
        if (activity.isFinishing || activity.isDestroyed) return

        val binding = TooMuchButterfliesDialogBinding.inflate(activity.layoutInflater)

        // This is pushed onto the same popupWindows stack, and each dismiss path below takes this
        // popup's own entry off.
        val window = PopupWindow( binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        AppSettings.accessor.popupWindows.add(window)
        window.let { popupWindow ->
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.animationStyle = R.style.popup_window_animation
            popupWindow.isTouchable = true
            popupWindow.isOutsideTouchable = true
            popupWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            try {
                // Dimming runs only after show succeeds, because dimBackground walks up from the
                // shown content view to the popup's window root.
                popupWindow.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                dimBackground(popupWindow)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (popupWindow.isShowing) popupWindow.dismiss()
                AppSettings.accessor.popupWindows.remove(popupWindow)
            }
            popupWindow.setTouchInterceptor { _, event -> onOutsideTouch(popupWindow, event) }
        }
        binding.textView.text =
            "For performance reasons a maximum of 25 butterflies are allowed .\n\n" +
            "Remove some of the current butterflies to be able to add more types.\n" +
            "Press \"Remove 15\" to automatically remove 15 butterflies."

        bindButton(binding.okButton) { dismissWindow(window) }

        // The popup is closed first. Then the total drops by 15, zero entries are dropped, the
        // butterfly part is saved, and "bfNrChanged" is published.
        bindButton(binding.remove15Button, object : () -> Unit {
            override fun invoke() {
                dismissWindow(window)

                val butterfly: DataEnsemblePojo.ButterflyPojo = data.butterfly!!
                // Entries at zero are dropped only after the reduction, and the same indices are
                // removed from all three parallel lists.
                reduceQuantities(15, butterfly.bfQuantity)
                removeEmptyEntries(butterfly)

                val dao = AppDatabase.getDatabase(activity).butterflyDao()
                val ensembleId = data.id
                // Only the butterfly part is serialized, as ButterflyPopup stores it and the loaders
                // read it.
                val ensembleJson = Gson().toJson(butterfly)
                dao.insertButterflyData(ensembleId, ensembleJson)

                EventBus.publish("bfNrChanged")
                AppSettings.accessor.butterfliesChanged.fill(true)
            }
        })

        binding.toolbar.setListener { dismissWindow(window) }
    }

    /**
     * Lower the total by inRemoveQuantity: cap every quantity, then
     * give back the difference to the entries that were cut.
     */
    private fun reduceQuantities(inRemoveQuantity: Int, quantities: ArrayList<Int>) {
        // The copy keeps the original values, so differenceSlot can measure each entry's cut.
        // Trace for [10, 10, 5]: the sum 25 gives currentValue 10 and maxValue 25 / (2.5 × 3) = 3.
        // Capping gives [3, 3, 3] with sum 9, so differenceCount is 1. differenceSlot is [7, 7,
        // 2], and the loop below gives one back to index 0, ending at [4, 3, 3] with a total of
        // 10.
        val quantitiesCopy = ArrayList(quantities)

        // New smaller total
        val currentValue = quantities.sum() - inRemoveQuantity

        // Cap for a single value
        var maxValue = (quantities.sum() / (quantities.sum().toFloat() / currentValue * quantities.size)).toInt()

        // Cap single values at maxValue
        for (i in quantities.indices)
            if (quantities[i] > maxValue) quantities[i] = maxValue

        // Eventual difference
        var differenceCount = currentValue - quantities.sum()

        // Difference in each slot
        val differenceSlot = IntArray(quantities.size) { i ->
            quantitiesCopy[i] - quantities[i]
        }

        // Add back difference where it exists
        while (differenceCount > 0) {
            // Each pass walks the entries in index order and gives one back to each entry that was
            // cut, while any difference is left, so lower indices receive the remainder first. An
            // entry stops at its original value because its slot reaches zero.
            for (i in quantities.indices) {
                if (differenceSlot[i] > 0 && differenceCount > 0) {
                    quantities[i]++
                    if (differenceSlot[i] > 0) differenceSlot[i] = quantitiesCopy[i] - quantities[i]
                    differenceCount--
                }
            }
        }
    }

    /**
     * Remove entries where quantity is 0 from butterfly data structures.
     */
    private fun removeEmptyEntries(butterfly: DataEnsemblePojo.ButterflyPojo) {
        // Indices are collected in ascending order and removed from last to first, so each removal
        // leaves the earlier indices valid. Zeros at 1 and 3 are removed as 3, then 1.
        val toRemove = butterfly.bfQuantity.mapIndexedNotNull { index, quantity -> if (quantity == 0) index else null }
        for (index in toRemove.indices.reversed()) {
            butterfly.bfChosen.removeAt(toRemove[index])
            butterfly.bfQuantity.removeAt(toRemove[index])
            butterfly.bfSize.removeAt(toRemove[index])
        }
    }

    private fun dimBackground(popupWindow: PopupWindow) {
        // On API 23 and up, the code takes the content view's parent as the container. With a
        // background set, it climbs one level further to the view whose WindowManager.LayoutParams
        // get FLAG_DIM_BEHIND and a dim of 0.55, applied through updateViewLayout.
        val container = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            popupWindow.contentView.parent as View
        else popupWindow.contentView
        val root = (if (popupWindow.background != null) container.parent as View else container)
        val wm = popupWindow.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val wmLayoutParams = root.layoutParams as WindowManager.LayoutParams
        wmLayoutParams.flags = wmLayoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        wmLayoutParams.dimAmount = 0.55f
        wm.updateViewLayout(root, wmLayoutParams)
    }

    private fun bindButton(button: SimpleTextButton, onChange: () -> Unit) {
        button.setListener(MaxLimitButtonListener(button, onChange))
    }

    private class MaxLimitButtonListener(
        private val button: SimpleTextButton,
        private val onChange: () -> Unit
    ) : SimpleTextButton.TextButtonListener {
        /**
         * Each button guards only itself, so a tap during its own ripple is ignored while another
         * button can still start its ripple.
         */
        override fun onClick() {
            if (!button.isRippling) button.playRipple()
        }
        override fun onRippleEnd() {
            onChange()
        }
    }

    companion object {
        private fun onOutsideTouch(popupWindow: PopupWindow, event: MotionEvent): Boolean {
            // Closes the popup on a touch outside it and consumes that touch. Every other event
            // returns false and is handled normally.
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popupWindow.dismiss()
                AppSettings.accessor.popupWindows.remove(popupWindow)
                return true
            }
            return false
        }

        /**
         * Closes this popup, whichever popup is on top.
         */
        private fun dismissWindow(window: PopupWindow) {
            window.dismiss()
            AppSettings.accessor.popupWindows.remove(window)
        }
    }
}
