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
import com.android.billingclient.api.a_2
import com.android.billingclient.api.b_2
import com.android.billingclient.api.c_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2
import com.android.billingclient.api.i_2
import com.android.billingclient.api.j_2

class BillingManager private constructor(ctx: Context) : ContextWrapper(ctx), i_2, b_2 {


    private val removeAdsSku = "remove_ads"
    private val skuList = listOf("remove_ads")
    private var billingClient: c_2? = null
    private var skuDetails: SkuDetails? = null
    private lateinit var activity: Activity

    private val prefs: SharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

    val priceState = StringPref("price", "")

    private val billingState = BillingStatePref("billingState", 0)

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

    fun startBilling(ac: Activity) {
        activity = ac
        currentState = billingState.getState()
        initBillingClient()
    }

    private fun queryInAppPurchases() {
        val client = billingClient
        if (client != null) {
            if (client.b()) {
                val skuDetailsParams = j_2.c()
                    .b(skuList)
                    .c("inapp")
                    .a()
                client.f(skuDetailsParams) { bR, list -> onPurchasesResponse(bR, list) }
            } else {
                if (billingState.getState() == 2) PopupHelper().show(activity)
                setStateReady()
            }
        }
    }

    private fun onPurchasesResponse(bR: g_2, list: List<SkuDetails?>?) {
        when (bR.b()) {
            0 -> {
                if (list.isNullOrEmpty()) {
                    if (billingState.getState() == 2) PopupHelper().show(activity)
                    setStateReady()
                } else {
                    skuDetails = list[0]
                    if (skuDetails != null) {
                        if (billingState.getState() != 2) {
                            val price = skuDetails!!.b()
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
        val b: c_2? = c_2.d(applicationContext)
            .b()
            .c(this)
            .a()
        billingClient = b
        b?.g(object : e_2 {
            override fun c(bR: g_2) {
                if (bR.b() == 0) {
                    queryInAppPurchases()
                    billingClient?.e("inapp") { g, list ->
                        onQueryResponse(
                            g,
                            list
                        )
                    }
                } else if (!activity.isFinishing && !activity.isDestroyed) {
                    if (billingState.getState() == 2) activity.runOnUiThread { onUiRetry() }
                    setStateReady()
                }
            }

            override fun f() {}

            private fun onQueryResponse(bR: g_2, list: List<Purchase>?) {
                if (!list.isNullOrEmpty()) {
                    processPurchase(bR, list[0])
                }
            }

            private fun onUiRetry() {
                PopupHelper().show(activity)
            }

        })
    }

    override fun a(bR: g_2, list: List<Purchase>?) {
        if (!list.isNullOrEmpty()) {
            processPurchase(bR, list[0])
        }
    }

    override fun b(bR: g_2) {
        if (bR.b() == 0) {
            setStatePurchased()
            activity.runOnUiThread { showStoreDialog() }
        }
    }

    private fun processPurchase(bR: g_2, purchase: Purchase) {
        when (bR.b()) {
            -2, 3, 4 -> {
                if (billingState.getState() == 2) PopupHelper().show(activity)
                setStateReady()
            }
            0 -> {
                if (purchase.e()[0] == removeAdsSku && purchase.b() == 1) {
                    if (!purchase.f()) {
                        val params = a_2.b().b(purchase.c()).a()
                        billingClient?.a(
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
        EventBus.instance.publish("billingStateChange")
    }

    private fun setStatePurchased() {
        currentState = 2
        billingState.setState(currentState)
        EventBus.instance.publish("billingStateChange")
    }

    private fun setPurchasedPrice(price: String) {
        priceState.setPrice(price)
        currentState = 3
        billingState.setState(currentState)
        EventBus.instance.publish("billingStateChange")
    }

    fun launchBillingFlow(frag: Fragment) {
        if (canShowFragment(frag)) {
            val details = skuDetails
            if (details != null) {
                val b = f_2.b().b(details).a()
                billingClient?.c(activity, b)
            }
        }
    }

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
