/*
 * Shows a small popup over an anchor view with one toggle that flips the petals setting and saves
 * it through the DAO. show builds the window, pushes it onto AppSettings' shared popupWindows list
 * and displays it. The window can close in three ways: the exit button's ripple ends, a touch
 * lands outside it, or showing it fails. Each of these removes that same window from the list. The
 * toggle goes through togglePetal, which updates the in-memory pojo before the stored record.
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
import app.ui.binding.PetalsDialogBinding
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.sytenia.butterflies.live.wallpaper.decoders.room.PetalsDao
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PetalsPopup {

    @SuppressLint("ClickableViewAccessibility")
    fun show(activity: Activity, anchor: View, dataProvider: DataEnsemblePojo) {
        // An anchor that has not been laid out has width 0, which would give the popup no width,
        // and a finishing or destroyed activity cannot host a window.
        if (activity.isFinishing || activity.isDestroyed || anchor.width <= 0) return

        val binding = PetalsDialogBinding.inflate(activity.layoutInflater)
        // The popup is 96.3% of the anchor's width and centred on it: a 1000 px anchor gives width
        // 963 and xOffset (0.5 × 37) = 18.
        val widthInPixel = (anchor.width * 0.963f).toInt()
        val xOffset = (0.5f * (anchor.width - widthInPixel)).toInt()
        val appSettings = AppSettings.accessor

        // popupWindows acts as a stack. Every dismiss path here removes this popup's own entry.
        appSettings.popupWindows.add(PopupWindow(binding.root, widthInPixel, dpToPx(75f), false))
        // Reads back the window just added; the listeners below capture this popUp, so each of
        // them removes this exact instance.
        val popUp = appSettings.popupWindows.lastOrNull()
        if (popUp != null) {
            popUp.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popUp.animationStyle = R.style.popup_window_animation
            popUp.isTouchable = true
            popUp.isOutsideTouchable = true
            popUp.update(0, 0, widthInPixel, dpToPx(75f))

            try {
                // The 75 dp popup is lifted 81 dp from the anchor's bottom edge, so it overlaps
                // the anchor's lower part instead of hanging below it.
                popUp.showAsDropDown(anchor, xOffset, dpToPx(-81f))
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (popUp.isShowing) {
                    popUp.dismiss()
                }
                // A failed show leaves nothing on screen, so the entry is dropped from the shared
                // list at once.
                appSettings.popupWindows.remove(popUp)
            }

            // ACTION_OUTSIDE reaches this interceptor only because isOutsideTouchable is set
            // above.
            popUp.setTouchInterceptor { view, event -> dismissOnOutsideTouch(popUp, view, event) }
        }

        binding.exitButton.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                // Taps during a running ripple are ignored, so onRippleFinished runs once per
                // ripple and dismisses once.
                if (!binding.exitButton.isRippling) {
                    binding.exitButton.playRipple()
                }
            }

            override fun onRippleFinished() {
                // Closes this popup, whichever popup is on top of the stack.
                popUp?.dismiss()
                AppSettings.accessor.popupWindows.remove(popUp)
            }
        })

        val data = dataProvider.petals
        val dao = AppDatabase.getDatabase(activity).petalsDao()
        binding.petalsCheck.apply {
            // The checkbox starts from the in-memory presence value, which togglePetal keeps in
            // step with the store.
            checked = data.presenceVar
            setToggleListener { togglePetal(data, dao, dataProvider) }
        }
    }

    private fun dpToPx(f: Float): Int {
        // Uses the system density, so 75 dp at density 2.75 gives 206.25, truncated to 206 px.
        return (f * Resources.getSystem().displayMetrics.density).toInt()
    }

    private fun togglePetal(petals: DataEnsemblePojo.PetalsPojo, petalsRecord: PetalsDao, data: DataEnsemblePojo) {
        // The in-memory value is flipped first, so the stored value matches it. All petalsChanged
        // entries are then set.
        petals.presenceVar = !petals.presenceVar
        petalsRecord.storePetalPresence(data.id, petals.presenceVar)
        AppSettings.accessor.petalsChanged.fill(true)
    }

    private fun dismissOnOutsideTouch(popUp: PopupWindow, view: View, motionEvent: MotionEvent): Boolean {
        // Returning true consumes the outside touch after closing; every other event returns false
        // and the popup handles it normally.
        if (motionEvent.action == MotionEvent.ACTION_OUTSIDE) {
            popUp.dismiss()
            AppSettings.accessor.popupWindows.remove(popUp)
            return true
        }
        return false
    }
}
