/*
 * Manages one in-app product, remove_ads, through Play Billing and mirrors the result in a shared
 * code: 1 means ready or failed, 2 purchased and 3 price known. startBilling must run first,
 * because it stores the Activity that every later callback and popup uses, and it builds the
 * client. A successful connection queries the product details, which store the price, and the
 * existing purchases, which are either acknowledged or marked purchased. Each change is persisted
 * to package-named preferences and announced on EventBus as billingStateChange.
 */
package app.wallpaper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import app.butterfly.popup.DimPopup
import app.butterfly.popup.PopupHelper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

class BillingManager private constructor(ctx: Context) : ContextWrapper(ctx), PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {


    private val removeAdsSku = "remove_ads"
    private val skuList = listOf("remove_ads")
    /**
     * Rebuilt by each startBilling and null before it, so queries and launches do nothing until
     * then.
     */
    private var billingClient: BillingClient? = null
    private var skuDetails: SkuDetails? = null
    private lateinit var activity: Activity

    private val prefs: SharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

    val priceState = StringPref("price", "")

    private val billingState = BillingStatePref("billingState", 0)

    /**
     * Writes the price with a synchronous commit, unlike the asynchronous apply of the state
     * wrapper; getPrice returns the default when the key is absent.
     */
    @SuppressLint("ApplySharedPref")
    inner class StringPref(private val name: String, private val defaultValue: String) {
        fun getPrice(): String = prefs.getString(name, defaultValue)!!
        fun setPrice(v: String) {
            prefs.edit().putString(name, v).commit()
        }
    }

    private inner class BillingStatePref(private val name: String, private val defaultValue: Int) {
        fun getState() = prefs.getInt(name, defaultValue)
        fun setState(i: Int) = prefs.edit().putInt(name, i).apply()
    }

    /**
     * The persisted code is copied into currentState before connecting, so isPurchased reflects
     * the last session while Play Billing has not yet answered.
     */
    fun startBilling(ac: Activity) {
        activity = ac
        currentState = billingState.getState()
        initBillingClient()
    }

    private fun queryInAppPurchases() {
        val client = billingClient
        if (client != null) {
            if (client.isReady) {
                val skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType("inapp")
                    .build()
                client.querySkuDetailsAsync(skuDetailsParams) { bR, list -> onPurchasesResponse(bR, list) }
            } else {
                // This failure fallback repeats across the class: a user stored as purchased is
                // shown a popup, then the code drops to 1.
                if (billingState.getState() == 2) PopupHelper().show(activity)
                setStateReady()
            }
        }
    }

    /**
     * Only the first returned product is used, and a null entry leaves the state untouched.
     */
    private fun onPurchasesResponse(bR: BillingResult, list: List<SkuDetails?>?) {
        when (bR.responseCode) {
            0 -> {
                if (list.isNullOrEmpty()) {
                    if (billingState.getState() == 2) PopupHelper().show(activity)
                    setStateReady()
                } else {
                    skuDetails = list[0]
                    if (skuDetails != null) {
                        // A purchased user keeps code 2, since storing the price would overwrite
                        // it with 3.
                        if (billingState.getState() != 2) {
                            val price = skuDetails!!.price
                            setPurchasedPrice(price)
                        }
                    }
                }
            }
            else -> {
                if (billingState.getState() == 2) PopupHelper().show(activity)
                setStateReady()
            }
        }
    }

    private fun initBillingClient() {
        val b: BillingClient? = BillingClient.newBuilder(applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient = b
        // Both queries start together, and either order of answers ends at 2 for an owned product,
        // because the price is stored only when the persisted code is not already 2.
        b?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(bR: BillingResult) {
                if (bR.responseCode == 0) {
                    queryInAppPurchases()
                    billingClient?.queryPurchasesAsync("inapp") { g, list ->
                        onQueryResponse(
                            g,
                            list
                        )
                    }
                } else if (!activity.isFinishing && !activity.isDestroyed) {
                    // A failed setup is handled only while the activity is neither finishing nor
                    // destroyed.
                    if (billingState.getState() == 2) activity.runOnUiThread { onUiRetry() }
                    setStateReady()
                }
            }

            // A lost connection is not re-established; only another startBilling builds a new
            // client.
            override fun onBillingServiceDisconnected() {}

            private fun onQueryResponse(bR: BillingResult, list: List<Purchase>?) {
                if (!list.isNullOrEmpty()) {
                    processPurchase(bR, list[0])
                }
            }

            private fun onUiRetry() {
                PopupHelper().show(activity)
            }

        })
    }

    override fun onPurchasesUpdated(bR: BillingResult, list: List<Purchase>?) {
        if (!list.isNullOrEmpty()) {
            processPurchase(bR, list[0])
        }
    }

    override fun onAcknowledgePurchaseResponse(bR: BillingResult) {
        if (bR.responseCode == 0) {
            setStatePurchased()
            activity.runOnUiThread { showStoreDialog() }
        }
    }

    /**
     * Maps Play Billing codes: FEATURE_NOT_SUPPORTED (-2), BILLING_UNAVAILABLE (3) and
     * ITEM_UNAVAILABLE (4) take the failure fallback, OK (0) inspects the first purchase,
     * ITEM_ALREADY_OWNED (7) marks it purchased, and any other code is ignored.
     */
    private fun processPurchase(bR: BillingResult, purchase: Purchase) {
        when (bR.responseCode) {
            -2, 3, 4 -> {
                if (billingState.getState() == 2) PopupHelper().show(activity)
                setStateReady()
            }
            0 -> {
                // purchaseState 1 is PURCHASED, so a pending purchase is skipped; an
                // unacknowledged one becomes purchased only once onAcknowledgePurchaseResponse
                // reports success.
                if (purchase.skus[0] == removeAdsSku && purchase.purchaseState == 1) {
                    if (!purchase.isAcknowledged) {
                        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        billingClient?.acknowledgePurchase(
                            params,
                            this
                        )
                    } else {
                        setStatePurchased()
                    }
                }
            }
            7 -> setStatePurchased()
        }
    }

    private fun canShowFragment(frag: Fragment): Boolean {
        return frag.view != null && !frag.isRemoving && frag.activity != null && !frag.isDetached && frag.isAdded
    }

    private fun showStoreDialog() {
        AppSettings.accessor.clearPopups()
        DimPopup().showPopup(activity)
    }

    private fun setStateReady() {
        currentState = 1
        billingState.setState(currentState)
        EventBus.publish("billingStateChange")
    }

    private fun setStatePurchased() {
        currentState = 2
        billingState.setState(currentState)
        EventBus.publish("billingStateChange")
    }

    /**
     * Code 3 means the price is known but nothing is owned, so isPurchased is false afterwards.
     */
    private fun setPurchasedPrice(price: String) {
        priceState.setPrice(price)
        currentState = 3
        billingState.setState(currentState)
        EventBus.publish("billingStateChange")
    }

    /**
     * Does nothing unless the fragment is added, attached and has a view, and product details have
     * loaded; the flow runs on the Activity from startBilling, not on the fragment's.
     */
    fun launchBillingFlow(frag: Fragment) {
        if (canShowFragment(frag)) {
            val details = skuDetails
            if (details != null) {
                val b = BillingFlowParams.newBuilder().setSkuDetails(details).build()
                billingClient?.launchBillingFlow(activity, b)
            }
        }
    }

    /**
     * The private constructor is handed to LazyHolder, so instances come through it; currentState
     * lives here, is shared by all instances and is written only by the setters above.
     */
    companion object : app.wallpaper.LazyHolder<BillingManager, Context>(::BillingManager) {
        var currentState = 0
            private set

        fun isPurchased(): Boolean {
            return currentState == 2
        }

        fun isPriceKnown(): Boolean {
            return currentState == 3
        }
    }
}
