/*
 * Shows a fixed "Premium" header row whose pixel height comes from the constructor and is applied
 * on every bind.
 */
package app.adapters

import android.view.View
import app.ui.binding.PremiumTextBinding
import com.sytenia.butterflies.live.wallpaper.R
import com.xwray.groupie.viewbinding.BindableItem

class PremiumHeaderAdapter(private val height: Int) : BindableItem<PremiumTextBinding>() {

    override fun getLayout(): Int = R.layout.item_header_premium

    override fun getSpanSize(position: Int, spanCount: Int): Int = position

    override fun initializeViewBinding(view: View): PremiumTextBinding {
        return PremiumTextBinding.bind(view)
    }

    override fun bind(binding: PremiumTextBinding, position: Int) {
        // The binding root is itself the text view, so its layout params set the row height
        // directly.
        val textView = binding.root
        textView.layoutParams.height = height
        textView.text = "Premium"
    }
}
