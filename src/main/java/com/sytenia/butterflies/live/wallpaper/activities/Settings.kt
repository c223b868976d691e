package com.sytenia.butterflies.live.wallpaper.activities

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import app.ui.binding.SettingsActivityBinding
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase

class Settings : Activity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { SettingsActivityBinding.inflate(layoutInflater) }

    private lateinit var prefs: AppConfig

    /**
     * Below API 28 the no-action-bar style is forced onto the theme on every call, overriding any
     * clashing attributes.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            theme.applyStyle(R.style.AppTheme_WithNoActionBar, true)
        return theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settingsAccessor = AppSettings.accessor
        // This stays true for the activity's lifetime, and onDestroy sets it back to false.
        settingsAccessor.keepPreviewOpen = true
        prefs = AppConfig.get(applicationContext)
        setContentView(binding.root)

        // This is read once, and every load and store below uses this id even if runningTier
        // changes while the screen is open.
        val ensembleId = settingsAccessor.runningTier
        binding.settingsToolbar.setListener {
            finish()
        }

        val soundOnOff = binding.soundLayout.soundCheckBox
        // Any nonzero value counts as on, while the toggle only ever writes 1 or 0.
        val isSound = prefs.melodyPref.getValue() != 0
        soundOnOff.checked = isSound
        soundOnOff.setToggleListener {
            prefs.melodyPref.setValue(if (soundOnOff.checked) 1 else 0)
            settingsAccessor.restartMusic = true
        }

        val flowersDao = AppDatabase.getDatabase(this).flowersDao()

        val curSpeedNum = flowersDao.getFlowerSpeed(ensembleId)

        if (curSpeedNum == null) {
            // No stored flower speed for this position: hide the section
            binding.flowersLayout.root.visibility = View.GONE
        } else {
            // Speed bar
            val sbar = binding.flowersLayout.flowersSpeed
            sbar.mapValues(settingsAccessor.flowerSpeedRange)
            sbar.setInitialValue(curSpeedNum)
            sbar.setValueListener { value ->
                flowersDao.storeFlowerSpeed(ensembleId, value)
                // The speed is stored before the flags are raised, so anything reacting to
                // flowerSpeedChanged finds the new value already saved.
                settingsAccessor.flowerSpeedChanged.fill(true)
            }
        }

        val petalsDao = AppDatabase.getDatabase(this).petalsDao()
        val curPetals = petalsDao.getPetalsPresence(ensembleId)

        if (curPetals == null) {
            // No stored petals setting for this position: hide the section
            binding.petalsLayout.root.visibility = View.GONE
        } else {
            // Petals on/off
            val petalsOnOff = binding.petalsLayout.petalsCheckBox
            petalsOnOff.checked = curPetals
            petalsOnOff.setToggleListener {
                petalsDao.storePetalPresence(ensembleId, petalsOnOff.checked)
                // This follows the same order as the speed bar: store first, then set every
                // petalsChanged entry.
                settingsAccessor.petalsChanged.fill(true)
            }
        }
    }

    override fun onDestroy() {
        AppSettings.accessor.keepPreviewOpen = false
        super.onDestroy()
    }
}
