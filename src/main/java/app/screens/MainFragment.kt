/*
 * Runs the main screen: three ripple buttons for set, info and ad-free, a banner ad, and
 * navigation that depends on BillingManager.currentState. The binding is created in onCreateView
 * and cleared in onDestroyView. onViewCreated picks an outcome from the state at creation time and
 * subscribes to EventBus string events. Later billing changes then either hide the ad-free button
 * or swap to the wait screen, matching the creation-time outcomes. onDestroyView disposes that
 * subscription and destroys the ad controller, so these two callbacks bracket all listeners and
 * ads.
 */
package app.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.butterfly.popup.PremiumPopup
import app.butterfly.popup.RateDialog
import app.wallpaper.BillingManager
import app.wallpaper.EventBus
import app.wallpaper.MainNavigator
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import app.ui.binding.MainActivityBinding
import com.sytenia.butterflies.live.wallpaper.utilities.AdController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import androidx.transition.TransitionInflater
import io.reactivex.disposables.Disposable

class MainFragment : Fragment(R.layout.activity_main) {

    private var binding: MainActivityBinding? = null

    private var analytics: FirebaseAnalytics? = null

    /**
     * Shared by every button bound through bindClickAction, so while any one ripple plays, taps on
     * all of them are ignored.
     */
    private var clickInProgress = false

    private var subscription: Disposable? = null

    /**
     * Kept from onViewCreated so the event handler and the click actions can reach the activity
     * without calling requireActivity.
     */
    private var activity: FragmentActivity? = null

    private fun ImageButtonView.bindClickAction(action: () -> Unit) {

        setListener(object : ImageButtonView.ImageButtonListener {

            override fun onClick() {
                if (!clickInProgress) {
                    clickInProgress = true
                    playRipple()
                }
            }

            override fun onRippleFinished() {
                action()
                // The action runs before the flag is cleared, so taps made while the action runs
                // are also dropped.
                clickInProgress = false
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        analytics = Firebase.analytics
        analytics?.logEvent(
            "myOpenScreen",
            ParametersBuilder().apply {
                param("myScreenName", "MainScreen")
            }.bundle
        )
        MainNavigator.apply {
            currentScreen = tag!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fadeTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        enterTransition = fadeTransition
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val b = MainActivityBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        // Disposing first stops billing events from reaching this fragment once its binding is
        // about to be cleared.
        subscription?.dispose()
        activity?.let {
            AdController.get(it.applicationContext).destroy()
        }
        super.onDestroyView()
        binding = null
    }

    private fun onBillingStateChanged(event: String) {

        // EventBus delivers every String event here, but only this value is handled. currentState
        // is read at delivery time rather than taken from the event.
        if (event == "billingStateChange") {

            when (BillingManager.currentState) {

                1 -> {
                    // The view check skips events that arrive after the view is gone, and
                    // runOnUiThread does the UI work on the main thread whatever thread the event
                    // came from.
                    if (view != null) {
                        activity?.let {
                            it.runOnUiThread {
                                hideAdFreeButton()
                            }
                        }
                    }
                }

                2 -> {
                    if (view != null) {
                        activity?.let {
                            it.runOnUiThread {
                                // Uses the detach variant, unlike the set button below, which uses
                                // swapFragment.
                                MainNavigator.get(it.applicationContext)
                                    .swapFragmentDetach(
                                        it,
                                        "waitScreenFrag",
                                        "mainScreenFrag"
                                    )
                            }
                        }
                    }
                }

                else -> {/*DO NOTHING*/}
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            MainNavigator.apply {
                currentScreen = tag!!
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity = requireActivity()

        // Subscribed each time the view is created and disposed in onDestroyView, so one
        // subscription is live per view.
        subscription = EventBus.ofType(String::class.java).subscribe(::onBillingStateChanged)

        binding!!.button.bindClickAction {

            activity?.let {
                MainNavigator.get(it.applicationContext)
                    .swapFragment(
                        it,
                        "waitScreenFrag",
                        "mainScreenFrag"
                    )
            }

            analytics?.logEvent(
                "myButtonPress",
                ParametersBuilder().apply {
                    param("myScreenName", "MainScreen")
                    param("myButtonName", "set")
                }.bundle
            )
        }

        binding!!.infoMain.bindClickAction {

            activity?.let {
                RateDialog().show(it) { }
            }

            analytics?.logEvent(
                "myButtonPress",
                ParametersBuilder().apply {
                    param("myScreenName", "MainScreen")
                    param("myButtonName", "info")
                }.bundle
            )
        }

        // Decided at view creation: 1 hides the ad-free button, 2 leaves at once for the wait
        // screen, and any other value wires the ad-free button.
        when (BillingManager.currentState) {

            1 -> {
                binding!!.adFreeMain.visibility = View.GONE
            }

            2 -> {
                activity?.let {
                    MainNavigator.get(it.applicationContext)
                        .swapFragmentDetach(
                            it,
                            "waitScreenFrag",
                            "mainScreenFrag"
                        )
                }
            }

            else -> {
                binding!!.adFreeMain.bindClickAction {

                    // The state is checked again at tap time; the popup opens only for 3, and
                    // otherwise the tap plays a ripple and does nothing.
                    if (BillingManager.currentState == 3) {
                        PremiumPopup().show(activity, this)

                        analytics?.logEvent(
                            "myButtonPress",
                            ParametersBuilder().apply {
                                param("myScreenName", "MainScreen")
                                param("myButtonName", "adFree")
                            }.bundle
                        )
                    }
                }
            }
        }

        // Runs in every state, including 2 after the swap has been requested.
        activity?.let {
            AdController.get(it.applicationContext)
                .showBanner(it, binding) { }
        }
    }

    /**
     * Uses safe calls because a runnable posted by runOnUiThread may run after onDestroyView has
     * set binding to null.
     */
    private fun hideAdFreeButton() {
        binding?.adFreeMain?.visibility = View.GONE
    }
}
