/*
 * Switches the screens of a FragmentActivity inside one container view, keyed by tag, from a
 * single shared instance. The companion is a LazyHolder, so MainNavigator.getInstance(context)
 * builds the navigator once from the first context and returns that same object afterwards. The
 * swap methods reuse a fragment already registered under the new tag and either remove or detach
 * the old one. The add methods replace whatever is in the container. An IllegalStateException from
 * any transaction is printed and sent to Crashlytics rather than thrown.
 */
package app.wallpaper

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.screens.ConsentFragment
import app.screens.LimboFragment
import app.screens.MainFragment
import app.screens.NoInternetFragment
import app.screens.PicsScreenFragment
import app.screens.SplashScreenFragment
import app.screens.WaitScreenFragment
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.activities.ShowPreviewFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MainNavigator private constructor(context: Context) : ContextWrapper(context) {

    companion object : LazyHolder<MainNavigator,Context>(::MainNavigator) {
        /**
         * Shared across all callers; this class only gives it its starting tag and never changes
         * it.
         */
        var currentScreen: String = "splashScreen"
        var initialized = false
    }

    /**
     * Maps a screen tag to a new fragment; any unknown tag yields a PicsScreenFragment, so a
     * misspelled name never throws.
     */
    private fun createFragment(name: String): Fragment {
        return when (name) {
            "splashScreen" -> SplashScreenFragment()
            "mainScreenFrag" -> MainFragment()
            "consentScreen" -> ConsentFragment()
            "picsScreenFrag" -> PicsScreenFragment()
            "showPreviewFrag" -> ShowPreviewFragment()
            "noInternetFrag" -> NoInternetFragment()
            "waitScreenFrag" -> WaitScreenFragment()
            "limboFrag" -> LimboFragment()
            else -> PicsScreenFragment()
        }
    }

    /**
     * Shows newScreen and removes oldScreen in one transaction. If a fragment with the newScreen
     * tag already exists, it is attached rather than recreated, which only has an effect when that
     * fragment was detached earlier, for example by swapFragmentDetach.
     */
    fun swapFragment(activity: FragmentActivity, newScreen: String, oldScreen: String) {
        try {
            val newScreenFragment = activity.supportFragmentManager.findFragmentByTag(newScreen)
            val oldScreenFragment = activity.supportFragmentManager.findFragmentByTag(oldScreen)
            if (newScreenFragment == null) {
                val trans = activity.supportFragmentManager.
                beginTransaction()
                trans.setReorderingAllowed(true)
                val newFragment = createFragment(newScreen)
                trans.add(R.id.fragment_container_view, newFragment, newScreen) // Pease do not add to the backstack
                if(oldScreenFragment!= null){
                    // Removing discards the old fragment instance, so swapping back to that tag
                    // later builds a fresh one through createFragment.
                    trans.remove(oldScreenFragment)
                }
                trans.commit()
            } else {
                val trans = activity.supportFragmentManager.
                beginTransaction()
                trans.setReorderingAllowed(true)
                trans.attach(newScreenFragment)
                if(oldScreenFragment!= null){
                    trans.remove(oldScreenFragment)
                }
                trans.commit()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    /**
     * Works like swapFragment except that the old fragment is detached. Its view is torn down but
     * the instance stays registered under its tag, so a later swap back finds it and reattaches
     * it.
     */
    fun swapFragmentDetach(activity: FragmentActivity, newScreen: String, oldScreen: String) {
        try {
            val newScreenFragment = activity.supportFragmentManager.findFragmentByTag(newScreen)
            val oldScreenFragment = activity.supportFragmentManager.findFragmentByTag(oldScreen)
            if (newScreenFragment == null) {
                val trans = activity.supportFragmentManager.
                beginTransaction()
                trans.setReorderingAllowed(true)
                val newFragment = createFragment(newScreen)
                trans.add(R.id.fragment_container_view, newFragment, newScreen) // Pease do not add to the backstack
                if(oldScreenFragment!= null){
                    trans.detach(oldScreenFragment)
                }
                trans.commit()
            } else {
                val trans = activity.supportFragmentManager.
                beginTransaction()
                trans.setReorderingAllowed(true)
                trans.attach(newScreenFragment)
                if(oldScreenFragment!= null){
                    trans.detach(oldScreenFragment)
                }
                trans.commit()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    fun addFragment(activity: FragmentActivity, newScreen: String) {
        try {
            val trans = activity.supportFragmentManager.
            beginTransaction()
            trans.setReorderingAllowed(true)
            val newFragment = createFragment(newScreen)
            // replace drops every fragment in the container, whatever its tag, and adds a new
            // instance even if one with this tag already exists.
            trans.replace(R.id.fragment_container_view, newFragment, newScreen)
            // The transaction is applied later on the main thread, so a findFragmentByTag right
            // after this call may not see the new fragment yet.
            trans.commit()

        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    fun addFragmentNow(activity: FragmentActivity, newScreen: String) {
        try {
            val trans = activity.supportFragmentManager.
            beginTransaction()
            trans.setReorderingAllowed(true)
            val newFragment = createFragment(newScreen)
            trans.replace(R.id.fragment_container_view, newFragment, newScreen)
            // Unlike addFragment, commitNow runs the transaction synchronously before returning.
            trans.commitNow()

        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
