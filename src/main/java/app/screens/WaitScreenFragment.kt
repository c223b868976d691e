package app.screens

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import app.toast.CustomToast
import app.wallpaper.AppConfig
import app.wallpaper.MainNavigator
import app.wallpaper.ServerApi
import com.sytenia.butterflies.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shown after the splash screen while data is fetched; then moves on to
 * the pictures, main or no-internet screen.
 */
class WaitScreenFragment : Fragment(R.layout.fragment_wait_sceen) {

    private var job: Job? = null
    @Volatile
    private var resumed = false
    // Set when a result came in while this screen was not visible; onResume
    // then goes on to the main screen.
    @Volatile
    private var ready = false
    private var hostActivity: FragmentActivity? = null
    private var navigator: MainNavigator? = null
    private var serverApi: ServerApi? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = requireActivity()
        serverApi = ServerApi(hostActivity!!.applicationContext)
        navigator = MainNavigator.getInstance(hostActivity!!.applicationContext)
        MainNavigator.currentScreen = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        val config = AppConfig.getInstance(hostActivity!!.applicationContext)

        serverApi!!.drainQueue()

        // Set once one of the paths below has handled the result, so only
        // one of them navigates.
        var handled = false

        // Fallback: waits 6 s while the statistics value is still blank,
        // else 2.5 s, then goes on without a result.
        job = GlobalScope.launch {
            // A statistics value of a single space counts as blank. For example, a deadline of now
            // + 6000 ms polls about 30 times at 200 ms.
            val deadline = System.currentTimeMillis() + if(config.statisticsPref.getValue() == " "){
                6000L
            } else {
                2500L
            }
            // delay is a suspension point, so cancelling the job stops this loop within one 200 ms
            // step.
            while (System.currentTimeMillis() < deadline) { delay(200L) }
            serverApi!!.drainQueue()
            // handled is shared with the fetch callbacks. Whichever path sets it first is the
            // only one that navigates.
            if (!handled && isHostAlive()) {
                handled = true
                val host = hostActivity ?: return@launch
                // Not visible: navigation is left to onResume.
                if (!resumed) {
                    // onResume reads this flag and goes on to the main screen.
                    ready = true
                    return@launch
                }
                host.runOnUiThread{
                    navigateOnConnection(config, host)
                }
            }
        }

        val host = hostActivity
        if(host != null) {
            serverApi!!.fetchData(
                "0",
                {
                    serverApi!!.drainQueue()

                    if(!resumed){
                        // Cancels the fallback so it cannot later act on this result.
                        job?.takeIf { it.isActive }?.cancel()
                        ready = true
                    } else if(!handled && isHostAlive()){
                        handled = true
                        job?.takeIf { it.isActive }?.cancel()
                        host.runOnUiThread {
                            navigateToPics(host)
                        }

                        // Clearing the flag right after sending means installs are sent at most
                        // once. This happens only on this visible path.
                        if(config.firstTimeInstallPref.getValue()){
                            serverApi!!.sendInstalls()
                            config.firstTimeInstallPref.setValue(false)
                        }
                    }
                },
                {
                    serverApi!!.drainQueue()

                    // Unlike the first callback, this one leaves the fallback running when not
                    // visible.
                    if(!resumed){
                        ready = true
                    } else if(!handled && isHostAlive()){
                        handled = true
                        job?.takeIf { it.isActive }?.cancel()
                        host.runOnUiThread {
                            navigateAfterWait(config, host)
                        }
                    }
                }
            )
        }
    }

    /**
     * True while the view exists and the host activity is neither
     * destroyed nor finishing.
     */
    private fun isHostAlive(): Boolean =
        view != null && hostActivity != null && !hostActivity!!.isDestroyed && !hostActivity!!.isFinishing

    private fun navigateAfterWait(config: AppConfig, host: FragmentActivity){
        if(view == null) return
        // A blank statistics value leads to the no-internet screen, anything else to pictures.
        if (config.statisticsPref.getValue() == " ") {
            navigator?.swapFragment(host, "noInternetFrag", "waitScreenFrag")
        } else {
            navigator?.swapFragment(host, "picsScreenFrag", "waitScreenFrag")
        }
    }

    private fun navigateOnConnection(config: AppConfig, host: FragmentActivity){
        // Only navigate while this is still the current screen.
        if (MainNavigator.currentScreen == "waitScreenFrag") {
            val navigator = MainNavigator.getInstance(host.applicationContext)
            if (config.statisticsPref.getValue() == " ") {
                navigator.addFragment(host, "mainScreenFrag")
            } else {
                navigator.addFragment(host, "picsScreenFrag")
            }
        }

        // The toast is shown even when no navigation happened above.
        CustomToast.makeText(host.applicationContext, "Connection not established!", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        // Clearing ready stops a later onResume from navigating. Cancelling the job stops the
        // fallback from touching a dead view.
        ready = false
        job?.takeIf { it.isActive }?.cancel()
        serverApi?.drainQueue()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // onResume is not called when a hidden fragment is shown, so visibility is set here.
            resumed = true 
            MainNavigator.currentScreen = tag!!
        } else resumed = false
    }

    override fun onPause() {
        // Results that arrive while paused are deferred by setting ready instead of navigating.
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        MainNavigator.currentScreen = tag!!
        resumed = true

        if (ready){
            // Posting defers the navigation until after onResume returns.
            Handler(Looper.getMainLooper()).post {
                navigateToMainIfPending()
            }
            
        }
    }

    override fun onStart() {
        // Visible from here on: while the enter transition runs the screen is started but not yet
        // resumed, and a result arriving then is shown at once.
        resumed = true
        super.onStart()
    }

    override fun onStop() {
        resumed = false
        super.onStop()
    }

    /**
     * Posted from onResume when [ready] was set while this screen was not
     * visible: removes every fragment and shows the main screen.
     */
    private fun navigateToMainIfPending() {
        val host = hostActivity
        if (host == null) return
        if (!isHostAlive()) return
        try {
            // Removes every fragment, including this one, before the main screen is added.
            val stale = host.supportFragmentManager.fragments
            if (stale.isNotEmpty()) {
                val tx = host.supportFragmentManager.beginTransaction()
                stale.forEach { tx.remove(it) }
                tx.commit()
            }
            val navigator = MainNavigator.getInstance(host.applicationContext)
            navigator.addFragment(host, "mainScreenFrag")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun navigateToPics(host: FragmentActivity){
        // After onDestroyView the view is null, and the swap is skipped.
        if(view == null) return
        navigator?.swapFragment(host, "picsScreenFrag", "waitScreenFrag")
    }
}
