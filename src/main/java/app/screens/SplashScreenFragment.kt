/*
 * Launch screen that writes its fragment tag into MainNavigator.currentScreen on creation and
 * again each time it is unhidden.
 */
package app.screens

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.wallpaper.MainNavigator
import com.sytenia.butterflies.live.wallpaper.R

/**
 * The launch screen. Only records itself as the current screen.
 */
class SplashScreenFragment : Fragment(R.layout.fragment_splashscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tag!! throws if the fragment was added without a tag.
        MainNavigator.currentScreen = tag!!
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) MainNavigator.currentScreen = tag!!
    }

}
