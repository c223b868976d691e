/*
 * Shows a premium card with a "new" sign on it. An inner PremiumItemAdapter does the card's span
 * size and binding, and this item only adds the sign. The sign is visible when the notification's
 * newPicsId list holds the card's index.
 */
package app.adapters

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui.binding.ButterflyCardBinding
import app.ui.binding.NewButterflyCardBinding
import app.wallpaper.AppConfig
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification
import com.xwray.groupie.viewbinding.BindableItem

/**
 * The premium card of PremiumItemAdapter on the card with a "new" sign, shown for the items that a
 * push message announced.
 */
class NewPicItemAdapter(
    itemName: String,
    activity: FragmentActivity,
    width: Float,
    height: Float,
    columns: Int,
    likeStore: AppConfig,
    position: Int,
    private val notification: DataNotification
) : BindableItem<NewButterflyCardBinding>() {

    private val card = PremiumItemAdapter(itemName, activity, width, height, columns, likeStore, position)
    /**
     * Looked up once, at construction, so position must be a valid index into
     * likeStore.premiumItems.
     */
    private val index = likeStore.premiumItems[position].index

    override fun getLayout(): Int = R.layout.item_new_premium

    override fun getSpanSize(position: Int, spanCount: Int): Int = card.getSpanSize(position, spanCount)

    override fun initializeViewBinding(view: View): NewButterflyCardBinding = NewButterflyCardBinding.bind(view)

    override fun bind(binding: NewButterflyCardBinding, position: Int) {
        // The inner card binds against this item's own root view, so its views have to be part of
        // item_new_premium too.
        card.bind(ButterflyCardBinding.bind(binding.root), position)
        // A null newPicsId list hides the sign.
        binding.newSignIcon.visibility =
            if (notification.newPicsId?.contains(index) == true) View.VISIBLE else View.GONE
    }
}
