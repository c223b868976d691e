/*
 * Supplies a grid row that only inflates item_favorite_empty; bind sets nothing, so the row shows
 * exactly as the layout defines it.
 */
package app.adapters

import android.view.View
import app.ui.binding.EmptyLayoutBinding
import com.sytenia.butterflies.live.wallpaper.R
import com.xwray.groupie.viewbinding.BindableItem

class EmptyFavoriteAdapter : BindableItem<EmptyLayoutBinding>() {

    override fun getLayout(): Int = R.layout.item_favorite_empty

    override fun getSpanSize(position: Int, spanCount: Int): Int = position

    override fun initializeViewBinding(view: View): EmptyLayoutBinding {
        return EmptyLayoutBinding.bind(view)
    }

    /**
     * The layout carries no per-item data to bind.
     */
    override fun bind(binding: EmptyLayoutBinding, position: Int) {
        // No binding logic
    }
}
