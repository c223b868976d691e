/*
 * Asks the Google consent SDK for the user's consent status under the app's publisher id. It
 * stores the region result in eeaCitizenPref and the mapped choice in personalizePref, then runs
 * one of the two callbacks. When the update fails, needsConsentForm decides from whatever those
 * two prefs already hold. That means it depends on values written by an earlier successful
 * requestConsent, or on their defaults.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.content.Context
import app.wallpaper.AppConfig
import com.sytenia.butterflies.live.wallpaper.R
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

class ConsentManager(private val context: Context) {

    val prefs: AppConfig = AppConfig.get(context.applicationContext)

    /**
     * Requests the consent status and calls [showConsentData] when a consent form is needed,
     * otherwise [noConsentData].
     */
    fun requestConsent(showConsentData: ()->Unit, noConsentData: ()->Unit) {
        val consentInformation = ConsentInformation.getInstance(context.applicationContext)
        val publisherIds = arrayOf(context.getString(R.string.ADMOB_PUBLISHER_ID))
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // User's consent status successfully updated.
                if (consentInformation.isRequestLocationInEeaOrUnknown) {
                    prefs.eeaCitizenPref.setValue(prefs.codeOne)
                    // UNKNOWN is stored as prefs.lastSection, the same value needsConsentForm
                    // tests for, so a later failed update still shows the form to an
                    // EEA-or-unknown user who never answered.
                    val personalizationPref: Int = when (consentStatus) {
                        ConsentStatus.UNKNOWN -> {
                            prefs.lastSection
                        }
                        ConsentStatus.NON_PERSONALIZED ->
                            prefs.modeTwo
                        ConsentStatus.PERSONALIZED ->
                            prefs.modeOne
                    }
                    prefs.personalizePref.setValue(personalizationPref)
                    if (consentStatus == ConsentStatus.UNKNOWN)
                        showConsentData()
                    else
                        noConsentData()
                } else {
                    // Outside the EEA no consent form is shown
                    prefs.eeaCitizenPref.setValue(prefs.codeTwo)
                    noConsentData()
                }
            }

            // No new status arrives here, so the choice rests only on the prefs written by a
            // previous successful update.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                // User's consent status failed to update.
                if (needsConsentForm())
                    showConsentData()
                else
                    noConsentData()
            }
        })
    }

    /**
     * True only when personalizePref equals lastSection and eeaCitizenPref equals lastOpened or
     * codeOne. For example, after a successful update inside the EEA with status UNKNOWN, the
     * success path stored codeOne and lastSection, so this returns true.
     */
    fun needsConsentForm(): Boolean {
        val eeaNotStored = prefs.eeaCitizenPref.getValue() == prefs.lastOpened
        val eeaOrUnknown = prefs.eeaCitizenPref.getValue() == prefs.codeOne
        val needsExactConfirmation = eeaNotStored || eeaOrUnknown
        return prefs.personalizePref.getValue() == prefs.lastSection && needsExactConfirmation
    }
}
