/*
 * Checks how ConsentManager chooses between the consent form and the main screen from the stored
 * consent status. ask passes two callbacks and idles the main looper so the answer has arrived;
 * the callback that ran names the result, and "none" means neither did. AppConfig is read after
 * each request to see what was stored.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.content.Context
import android.os.Looper
import app.wallpaper.AppConfig
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun ask(): String {
        var answer = "none"
        ConsentManager(context).requestConsent({ answer = "form" }, { answer = "main" })
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun firstStartAsksThenTheStoredChoiceIsKept() {
        val prefs = AppConfig.get(context)
        ConsentInformation.getInstance(context).consentStatus = ConsentStatus.UNKNOWN
        assertEquals("form", ask())
        // An unknown status stores lastSection and codeOne, and the form is still owed.
        assertEquals(prefs.lastSection, prefs.personalizePref.getValue())
        assertEquals(prefs.codeOne, prefs.eeaCitizenPref.getValue())
        assertTrue(ConsentManager(context).needsConsentForm())

        // the consent screen stores the choice
        ConsentInformation.getInstance(context).consentStatus = ConsentStatus.NON_PERSONALIZED
        assertEquals("main", ask())
        // A stored choice skips the form: personalizePref changes to modeTwo and no form is needed
        // any more.
        assertEquals(prefs.modeTwo, prefs.personalizePref.getValue())
        assertFalse(ConsentManager(context).needsConsentForm())
    }
}
