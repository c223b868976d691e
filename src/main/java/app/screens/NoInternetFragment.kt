/*
 * Shows the no-connection screen, logs its opening and each Retry press to Firebase Analytics, and
 * on Retry hands control back to the wait screen. onAttach keeps the host activity and writes this
 * fragment's tag into MainNavigator.currentScreen, and onHiddenChanged writes it again whenever
 * the fragment is shown after being hidden. A click only starts the button's ripple. The logging,
 * the fragment swap and the retry event all run later in onRippleEnd, once the animation has
 * finished.
 */
package app.screens

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import app.ui.binding.NoInternetBinding
import app.wallpaper.EventBus
import app.wallpaper.MainNavigator
import app.wallpaper.viewBinding
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Shown when no connection could be made. "Retry" swaps the wait screen
 * back in.
 */
class NoInternetFragment : Fragment(R.layout.fragment_no_internet) {

    private var analytics: FirebaseAnalytics? = null
    /**
     * Assigned in onAttach and read in onRippleEnd. The view, and so the listener, only exists
     * after attach, so it is set by the time the listener reads it.
     */
    private lateinit var hostActivity: FragmentActivity

    private val binding by viewBinding(NoInternetBinding::bind)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = requireActivity()
        analytics = Firebase.analytics
        analytics?.let {
            val bundle = ParametersBuilder()
            bundle.param("myScreenName", "noInternetFragment")
            it.logEvent("myOpenScreen", bundle.bundle)
        }
        // tag!! throws if this fragment was added without a tag, because the tag serves as the
        // screen name that MainNavigator tracks.
        MainNavigator.currentScreen = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) MainNavigator.currentScreen = tag!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.noInternetRetryButton.setListener(object : SimpleTextButton.TextButtonListener {
            override fun onClick() {
                // A tap while the ripple is already running is ignored, so the ripple is not
                // restarted mid-animation.
                if (!binding.noInternetRetryButton.isRippling) {
                    binding.noInternetRetryButton.playRipple()
                }
            }

            override fun onRippleEnd() {
                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "noInternetFragment")
                    bundle.param("myButtonName", "retry")
                    it.logEvent("myButtonPress", bundle.bundle)
                }

                // Uses the application context rather than the activity to obtain the navigator
                // instance.
                val navigator = MainNavigator.getInstance(hostActivity.applicationContext)
                navigator.swapFragmentDetach(
                    hostActivity,
                    "waitScreenFrag",
                    "noInternetFrag"
                )
                // The retry event is published only after the swap has been requested, so
                // subscribers react once the wait screen is being brought back.
                EventBus.publish("myNoInternetRetry")
            }
        })
    }
}
