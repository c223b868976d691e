package app.adapters

import android.view.View
import app.ui.binding.EmptyLayoutBinding
import com.sytenia.butterflies.live.wallpaper.R
import bindable.BindingAdapter

/**
 * Placeholder row for an empty favorites list. Its layout is static, so nothing is bound.
 */
class EmptyFavoriteAdapter : BindingAdapter<EmptyLayoutBinding>() {

    override fun getLayoutRes(): Int = R.layout.item_favorite_empty

    override fun getSpanSize(position: Int, spanCount: Int): Int = position

    override fun createBinding(view: View): EmptyLayoutBinding {
        return EmptyLayoutBinding.bind(view)
    }

    override fun bindItem(binding: EmptyLayoutBinding, position: Int) {
        // No binding logic
    }
}
