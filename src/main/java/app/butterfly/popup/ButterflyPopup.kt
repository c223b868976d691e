/*
 * Shows a settings popup for one butterfly type, where sliders choose a quantity and a size and
 * the OK button writes them into the ensemble's butterfly data. show builds and places the popup
 * and reads any existing selection for itemIndex from the parallel lists bfChosen, bfQuantity and
 * bfSize. The live slider values sit in Ref holders that the slider listeners and the OK action
 * share. OK and Back run only after their button's ripple ends. OK edits the lists, saves the
 * butterfly part as JSON and raises the reload flags, and every dismiss path removes the window
 * from AppSettings.accessor.popupWindows.
 */
package app.butterfly.popup

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.ui.binding.ButterfliesDetailsDialogBinding
import app.wallpaper.AppSettings
import com.bumptech.glide.Glide
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.sytenia.butterflies.live.wallpaper.customs.SpaceBarWithCheck
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.sytenia.butterflies.live.wallpaper.decoders.room.ButterflyDao
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * Butterfly settings popup:
 *  - Quantity slider
 *  - Size slider with threshold and scale preview
 *  - OK applies data changes, Back dismisses without changing
 */
class ButterflyPopup {

    /** Guard against double-tap on OK/Back buttons */
    private var busy = false

    /**
     * Converts using the system display density and truncates, so -231 dp at density 2.0 gives
     * -462 px.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * busy is one flag for the whole instance, so once OK or Back starts its ripple, taps on
     * either button are ignored until the action has run in onRippleFinished and the flag is
     * cleared.
     */
    private fun bindButton(button: ImageButtonView, onChange: () -> Unit) {
        button.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                if (!busy) { busy = true; button.playRipple() }
            }
            override fun onRippleFinished() {
                onChange()
                busy = false
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    fun show(
        activity: FragmentActivity,
        anchor: View,
        itemIndex: Int,
        data: DataEnsemblePojo,
        onChange: () -> Unit
    ) {
        // Returns before anything is built or pushed onto popupWindows.
        if (activity.isFinishing || activity.isDestroyed) return

        val binding = ButterfliesDetailsDialogBinding.inflate(activity.layoutInflater)
        // The popup takes 96.3% of the anchor's width, and hOffset splits the rest. For an anchor
        // 1000 px wide, the popup is 963 px and shifts 18 px right, which centers it.
        val popupWidth = (anchor.width * 0.963f).toInt()
        val hOffset = ((anchor.width - popupWidth) * 0.5f).toInt()

        // popupWindows works as a stack. Every dismiss path removes this popup's own entry.
        val window = PopupWindow(binding.root, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        // The window is pushed before it is shown, so the catch below has to remove it again if
        // showing throws.
        AppSettings.accessor.popupWindows.add(window)
        window.let { popup ->
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popup.animationStyle = R.style.popup_window_animation
            popup.isTouchable = true
            popup.isOutsideTouchable = true
            popup.update(0, 0, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            try {
                // The negative vertical offset lifts the popup 231 dp above the anchor's bottom
                // edge.
                popup.showAsDropDown(anchor, hOffset, dpToPx(-231f))
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (popup.isShowing) popup.dismiss()
                AppSettings.accessor.popupWindows.remove(popup)
            }
            popup.setTouchInterceptor { _, event -> onTouchDismiss(popup, event) }
        }
        val butterfly: DataEnsemblePojo.ButterflyPojo = data.butterfly!!

        // Find existing selection data for this butterfly type
        val quantity = Ref.IntRef()
        // quantity starts at 0 and size at -1, which the size bar and the OK action treat as
        // Default. Both are overwritten from the parallel lists when itemIndex is already chosen.
        val size = Ref.FloatRef()
        size.element = -1f
        val chosenIndex = butterfly.bfChosen.indexOf(itemIndex)
        val wasChosen = chosenIndex > -1
        if (wasChosen) {
            quantity.element = butterfly.bfQuantity[chosenIndex]
            size.element = butterfly.bfSize[chosenIndex]
        }

        // UI setup
        binding.quantityLabel.text = quantity.element.toString()
        Glide.with(activity)
            .load("file:///android_asset/thumbnail_bflies/b$itemIndex.png")
            .into(binding.previewImage)

        // Quantity slider, limited to 25 butterflies in total
        val remaining = 25 - butterfly.bfQuantity.sum()
        // The upper bound adds this type's own count back to what is left of the 25. For example,
        // if 20 are in use and 5 of them are this type, remaining is 5 and the bar goes up to 10.
        binding.quantityBar.mapValues(floatArrayOf(0f, remaining.toFloat() + quantity.element))
        binding.quantityBar.setInitialValue(quantity.element.toFloat())
        binding.quantityBar.setMoveListener { limitCurrent ->
            updateQuantity(quantity, binding, limitCurrent)
        }

        // Size scaler
        val displayScale = Ref.FloatRef()
        binding.sizeBar.apply {
            setButtonText(if (size.element == -1f) "Size:   Default" else "Size:   Custom")
            mapMinMax(floatArrayOf(1.2f, 2.6f))
            // A custom size maps linearly from the bar's minMax range onto a preview scale of 0.5
            // to 1.0, and Default shows 0.8. If minMax holds 1.2 to 2.6, a size of 1.9 gives 0.5 +
            // 0.5 × 0.7 / 1.4 = 0.75.
            displayScale.element = if (size.element == -1f) 0.8f
            else 0.5f + ((0.5f * (size.element - minMax[0])) / (minMax[1] - minMax[0]))
            binding.previewImage.animate().scaleX(displayScale.element).scaleY(displayScale.element).setDuration(0L)
            setInitialValue(size.element)
            setMoveListener { newValue ->
                updateSize(this, displayScale, binding, size, newValue)
            }
        }

        val dao = AppDatabase.getDatabase(activity).butterflyDao()

        bindButton(binding.okButton, ButterflyOkAction(
            quantity, wasChosen, butterfly, chosenIndex, onChange, size, itemIndex, dao, data, window
        ))

        bindButton(binding.backButton, ButterflyBackAction(window))
    }

    private class ButterflyOkAction(
        private val quantity: Ref.IntRef,
        private val wasChosen: Boolean,
        private val butterfly: DataEnsemblePojo.ButterflyPojo,
        private val chosenIndex: Int,
        private val onChange: () -> Unit,
        private val size: Ref.FloatRef,
        private val itemIndex: Int,
        private val dao: ButterflyDao,
        private val data: DataEnsemblePojo,
        private val window: PopupWindow
    ) : () -> Unit {
        /**
         * A zero quantity on a chosen type removes its entry, and a zero on an unchosen type
         * changes nothing. A chosen type compares quantity and size separately, and an unchosen
         * type with a positive quantity appends a new entry. onChange is called when a quantity or
         * membership changes but not for a size-only change, although that change still triggers
         * the save.
         */
        override fun invoke() {
            var hasChanges = false

            if (quantity.element == 0) {
                if (wasChosen) {
                    try {
                        // The three lists are indexed together, so each removeAt uses the same
                        // chosenIndex. An exception is recorded, and hasChanges stays false, so
                        // nothing is saved.
                        butterfly.bfChosen.removeAt(chosenIndex)
                        butterfly.bfQuantity.removeAt(chosenIndex)
                        butterfly.bfSize.removeAt(chosenIndex)
                        onChange()
                        hasChanges = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            } else {
                if (wasChosen) {
                    if (quantity.element != butterfly.bfQuantity[chosenIndex]) {
                        butterfly.bfQuantity[chosenIndex] = quantity.element
                        onChange()
                        hasChanges = true
                    }
                    if (size.element != butterfly.bfSize[chosenIndex]) {
                        butterfly.bfSize[chosenIndex] = size.element
                        hasChanges = true
                    }
                } else if (quantity.element > 0) {
                    butterfly.bfChosen.add(itemIndex)
                    butterfly.bfQuantity.add(quantity.element)
                    butterfly.bfSize.add(size.element)
                    onChange()
                    hasChanges = true
                }
            }

            if (hasChanges) {
                val ensembleId = data.id
                // Only the butterfly part is serialized and stored under the ensemble's id.
                val ensembleJson = Gson().toJson(butterfly)
                dao.insertButterflyData(ensembleId, ensembleJson)
                // Raises the butterfly-reload flag for each reader.
                AppSettings.accessor.butterfliesChanged.fill(true)
            }
            window.dismiss()
            AppSettings.accessor.popupWindows.remove(window)
        }
    }

    /** Dismiss this popup */
    private class ButterflyBackAction(private val window: PopupWindow) : () -> Unit {
        /**
         * The Ref holders are never written back, so slider moves made before Back are discarded.
         */
        override fun invoke() {
            window.dismiss()
            AppSettings.accessor.popupWindows.remove(window)
        }
    }

    companion object {
        private fun onTouchDismiss(popup: PopupWindow, event: MotionEvent): Boolean {
            // An outside touch closes the popup and is consumed by returning true. Every other
            // event returns false and reaches the popup normally.
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popup.dismiss()
                AppSettings.accessor.popupWindows.remove(popup)
                return true
            }
            return false
        }

        private fun updateQuantity(quantity: Ref.IntRef, binding: ButterfliesDetailsDialogBinding, limitCurrent: Float) {
            // The slider's float is truncated, so 3.9 becomes 3. An unchanged whole number skips
            // the label update.
            val newQuantity = limitCurrent.toInt()
            if (newQuantity == quantity.element) return
            quantity.element = newQuantity
            binding.quantityLabel.text = newQuantity.toString()
        }

        private fun updateSize(
            sizeScaler: SpaceBarWithCheck,
            displayScale: Ref.FloatRef,
            binding: ButterfliesDetailsDialogBinding,
            size: Ref.FloatRef,
            newValue: Float
        ) {
            // -1 from the size bar means Default. The preview returns to 0.8, and -1 is stored,
            // which is what OK saves as the size.
            if (newValue == -1f) {
                sizeScaler.setButtonText("Size:   Default")
                displayScale.element = 0.8f
                binding.previewImage.animate().scaleX(displayScale.element).scaleY(displayScale.element).setDuration(0L)
                size.element = newValue
                return
            }

            // Threshold: only update if change > 0.1 from last update or an end of the range is reached
            if (kotlin.math.abs(newValue - size.element) > 0.1f || newValue == sizeScaler.minMax[0] || newValue == sizeScaler.minMax[1]) {
                // size holds the last applied value. Starting from 1.50, a move to 1.58 is ignored
                // and 1.61 is applied. Starting from Default (-1), any value in range passes.
                sizeScaler.setButtonText("Size:   Custom")
                displayScale.element = 0.5f + ((0.5f * (newValue - sizeScaler.minMax[0])) / (sizeScaler.minMax[1] - sizeScaler.minMax[0]))
                binding.previewImage.animate().scaleX(displayScale.element).scaleY(displayScale.element).setDuration(0L)
                size.element = newValue
            }
        }
    }
}
