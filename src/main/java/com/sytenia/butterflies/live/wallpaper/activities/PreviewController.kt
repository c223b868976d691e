/*
 * Binds the preview screen's setting buttons to popups, analytics events and a database reset for
 * one ensemble id. Every button goes through bindPressAction, which shares one busy flag: a click
 * starts the ripple, and the action runs only when the ripple finishes. The popup buttons do
 * nothing while pojo is null, and hideAbsentButtons needs pojo non-null. resetAllowed ties the
 * buttons together, letting the reset run again only after another button's action.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.butterfly.popup.CheckBoxPopup
import app.butterfly.popup.FlowerSpeedPopup
import app.butterfly.popup.ListPopup
import app.butterfly.popup.PetalsPopup
import app.ui.binding.PreviewLayoutBinding
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.google.firebase.analytics.FirebaseAnalytics

class PreviewController(private val activity: FragmentActivity, private val binding: PreviewLayoutBinding) {

    /**
     * Shared by all buttons: between a click and the end of its ripple, clicks on any bound button
     * are dropped.
     */
    private var busy = false
    private var analytics: FirebaseAnalytics = Firebase.analytics
    /**
     * Cleared by a reset and set again by the other buttons' actions, so pressing reset twice in a
     * row deletes records only once.
     */
    private var resetAllowed = true
    var pojo: DataEnsemblePojo? = null

    private fun bindPressAction(imageButton: ImageButtonView, action: ()->Unit) {
        imageButton.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                // Accept input if we are not busy
                if (!busy) {
                    busy = true
                    imageButton.startRipple()
                }
            }

            override fun onRippleFinished() {
                action()
                busy = false
            }
        })
    }

    fun setupPreviewButtons(ensembleId: Int) {
        bindPressAction(binding.showPreviewSettingsButtons.bfChoiceButton) {
            // Unlike the other popup buttons, this one sets resetAllowed only when pojo is
            // non-null.
            pojo?.let {
                resetAllowed = true
                ListPopup().showPopup(activity, binding.showPreviewCard, it)
                val bundle = ParametersBuilder()
                bundle.param("myScreenName", "showPreview")
                bundle.param("myButtonName", "BfChoice")
                analytics.logEvent("myButtonPress", bundle.bundle)
            }
        }

        bindPressAction(binding.showPreviewSettingsButtons.petalsButton) {
            resetAllowed = true
            pojo?.let {
                PetalsPopup().show(activity, binding.showPreviewCard, it)
            }
        }

        bindPressAction(binding.showPreviewSettingsButtons.flowersButton) {
            resetAllowed = true
            pojo?.let {
                FlowerSpeedPopup().show(activity, binding.showPreviewCard, it)
            }
        }

        bindPressAction(binding.showPreviewSettingsButtons.volumeButton) {
            resetAllowed = true
            CheckBoxPopup().showPopup(activity, binding.showPreviewCard)
            val bundle = ParametersBuilder()
            bundle.param("myScreenName", "showPreview")
            bundle.param("myButtonName", "volume")
            analytics.logEvent("myButtonPress", bundle.bundle)
        }

        // Deletes the stored records for this position
        bindPressAction(binding.showPreviewSettingsButtons.resetAllButton) {
            // Clears this position's butterfly, flower and petal records, then sets every
            // restartScene entry.
            if (resetAllowed) {
                resetAllowed = false
                val appDB = AppDatabase.getDatabase(activity)
                // All three deletes use the ensembleId captured when the buttons were set up, not
                // any later value.
                appDB.butterflyDao().deleteRecord(ensembleId)
                appDB.flowersDao().deleteRecord(ensembleId)
                appDB.petalsDao().deleteRecord(ensembleId)
                AppSettings.accessor.restartScene.fill(true)
            }
        }
    }

    fun hideAbsentButtons() {
        // Both lines throw NullPointerException if pojo is null, and a layout hidden here is never
        // made visible again by this class.
        if (!pojo!!.flowers.presence) binding.showPreviewSettingsButtons.flowersLayout.visibility = View.GONE
        if (!pojo!!.petals.presence) binding.showPreviewSettingsButtons.petalsLayout.visibility = View.GONE
    }
}
