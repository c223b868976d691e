/*
 * Creates a fragment's view binding lazily and caches it. Each new view lifecycle gets an observer
 * that clears the cache when that view is destroyed, and getValue builds the binding again from
 * the current view on the next read.
 */
package com.sytenia.butterflies.live.wallpaper.utilities

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's view on first use and drops the binding when the view is destroyed, so a
 * destroyed view is never held. Reading it while the fragment has no view throws
 * IllegalStateException.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val fragment: Fragment,
    private val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    init {
        // Every view the fragment creates publishes a new lifecycle owner here, so the destruction
        // of each view is observed.
        fragment.viewLifecycleOwnerLiveData.observeForever { viewOwner ->
            viewOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) binding = null
            })
        }
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        val view = fragment.view ?: throw IllegalStateException("The view binding is read while the fragment has no view.")
        // The factory runs once for each view; later reads get the cached binding.
        return viewBindingFactory(view).also { binding = it }
    }
}
