/*
 * Gives any Fragment a viewBinding extension that wraps the given View-to-binding factory in a
 * FragmentViewBindingDelegate.
 */
package app.wallpaper

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.sytenia.butterflies.live.wallpaper.utilities.FragmentViewBindingDelegate

fun <T : ViewBinding> Fragment.viewBinding(
        viewBindingFactory: (View) -> T
) =
        FragmentViewBindingDelegate(this, viewBindingFactory)
