package app.adapters

import android.view.View
import app.ui.binding.PremiumTextBinding
import com.sytenia.butterflies.live.wallpaper.R
import bindable.BindingAdapter

/**
 * Fixed "Premium" title row. The height is in pixels and is reapplied to the root view on every
 * bind.
 */
class PremiumHeaderAdapter(private val height: Int) : BindingAdapter<PremiumTextBinding>() {

    override fun getLayoutRes(): Int = R.layout.item_header_premium

    override fun getSpanSize(position: Int, spanCount: Int): Int = position

    override fun createBinding(view: View): PremiumTextBinding {
        return PremiumTextBinding.bind(view)
    }

    override fun bindItem(binding: PremiumTextBinding, position: Int) {
        val textView = binding.root
        textView.layoutParams.height = height
        textView.setText("Premium")
    }
}
