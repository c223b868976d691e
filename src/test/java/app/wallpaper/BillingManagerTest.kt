/*
 * Drives BillingManager through a real FragmentActivity, using the BillingClient test hooks to
 * reset the client, report a purchase or make billing unavailable. freshInstall runs before and
 * after every test, wiping both the client and the manager's own preferences and popups, then
 * calling startBilling again. The main looper is idled after each billing step so that posted
 * callbacks have run before the checks. The checks read currentState and isPurchased, and the
 * popup added last to AppSettings.popupWindows.
 */
package app.wallpaper

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.sytenia.butterflies.live.wallpaper.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val billing = BillingManager.get(context)
    private lateinit var activity: FragmentActivity

    /**
     * A fragment with a plain view, added to the activity so that launchBillingFlow receives an
     * attached, visible fragment.
     */
    class ShownFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(inflater.context)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The singleton outlives each test's application: start every test from an empty store
    // (a fresh install) and leave it unpaid for the other tests.
    private fun freshInstall() {
        BillingClient.resetForTest()
        reinstall()
    }

    /**
     * Clears only the app's side: BillingClient keeps any purchase already reported, so the
     * startBilling that follows can find it again.
     */
    private fun reinstall() {
        // prefs is private, so it is read by reflection and cast to SharedPreferences; commit
        // applies the clear synchronously, before startBilling reads the store.
        val prefs = BillingManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(billing)
        (prefs as SharedPreferences).edit().clear().commit()
        AppSettings.accessor.clearPopups()
        billing.startBilling(activity)
        idle()
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        freshInstall()
    }

    @After
    fun tearDown() = freshInstall()

    /**
     * Expects the newest popup to be open and to contain the view with the given id, which tells
     * which dialog it is. The !! fails the test when no popup was added at all.
     */
    private fun topPopupHolds(id: Int) {
        val popup = AppSettings.popupWindows.lastOrNull()
        assertTrue(popup!!.isShowing)
        assertNotNull(popup.contentView.findViewById(id))
    }

    @Test
    fun startShowsThePriceAndAPurchaseFlowLeavesTheAppUnpaid() {
        // A plain start with nothing bought leaves state 3, and the price shown is whatever the
        // client reports for the product.
        assertEquals(3, BillingManager.currentState)
        assertEquals("\$1.99", billing.priceState.getPrice())

        val fragment = ShownFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The flow opens on the shown fragment, but no purchase is reported before the idle, so
        // the app stays unpaid and the state keeps its value.
        billing.launchBillingFlow(fragment)
        idle()
        assertFalse(BillingManager.isPurchased())
        assertEquals(3, BillingManager.currentState)
    }

    @Test
    fun aPaidPurchaseIsAcknowledgedUnlocksThanksAndIsRestored() {
        // Reports a paid remove_ads purchase; the idle lets the manager acknowledge it and show
        // the thank-you popup.
        BillingClient.reportPurchaseForTest("remove_ads")
        idle()
        assertTrue(BillingManager.isPurchased())
        topPopupHolds(R.id.okThankYou)

        // a reinstall finds the acknowledged purchase again, with no second thank-you
        reinstall()
        assertTrue(BillingManager.isPurchased())
        assertTrue(AppSettings.popupWindows.isEmpty())
    }

    @Test
    fun billingLostWhilePremiumShowsTheBillingLostDialog() {
        BillingClient.reportPurchaseForTest("remove_ads")
        idle()
        // Drops the thank-you popup so that the check below sees only what the restart shows.
        AppSettings.accessor.clearPopups()
        BillingClient.setUnavailableForTest(true)
        // Restarting with billing unavailable gives state 1, and because the app was already paid,
        // the top popup is the one holding freeVersion.
        billing.startBilling(activity)
        idle()
        assertEquals(1, BillingManager.currentState)
        topPopupHolds(R.id.freeVersion)
    }
}
