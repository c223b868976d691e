/*
 * Binds one premium wallpaper card from likeStore.premiumItems, picked by the constructor's
 * position, which every lookup in bind and in both listeners reuses. It sizes the card, name, like
 * button and premium badge from the given width and height, and loads a thumbnail from the app
 * assets. The like button toggles a premium flag and the local likes count, and sends a likes
 * request at most once per item. An image tap passes a shared debounce, then counts a download
 * once, marks the item watched, stores the selection in AppSettings and swaps to the preview
 * fragment.
 */
package app.adapters

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.ui.binding.ButterflyCardBinding
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.MainNavigator
import app.wallpaper.ServerApi
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.Glide
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.xwray.groupie.viewbinding.BindableItem

class PremiumItemAdapter(
    private val itemName: String,
    private val activity: FragmentActivity,
    private val width: Float,
    private val height: Float,
    private val columns: Int,
    private val likeStore: AppConfig,
    private val position: Int
) : BindableItem<ButterflyCardBinding>() {

    /**
     * Decides below between real card elevation and Glide-rounded thumbnail corners.
     */
    private val elevationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    override fun getLayout(): Int = R.layout.item_premium

    override fun getSpanSize(position: Int, spanCount: Int): Int {
        return position / columns
    }

    /**
     * Width-proportional sizing; with width 1080, 10f becomes 23.76 px and 11f about 26.1 px.
     */
    private fun scaleDp(value: Float): Float {
        return value * 0.0022f * width
    }

    override fun initializeViewBinding(view: View): ButterflyCardBinding {
        return ButterflyCardBinding.bind(view)
    }

    @SuppressLint("NewApi")
    override fun bind(binding: ButterflyCardBinding, position: Int) {
        // Premium indices are offset by 2000 to form the asset name and the request id, so index 7
        // gives thumbnail_images/2007.jpg.
        val index = likeStore.premiumItems[this.position].index + 2000

        // Drops the previous bitmap of a recycled view before the new load starts.
        binding.imageView.setImageDrawable(null)

        val cardView = binding.cardView
        cardView.cornerRadius = scaleDp(10f)
        cardView.margin = 0f

        if (elevationSupported) {
            cardView.setElevation(10f)
        }

        val cardParams = cardView.layoutParams
        cardParams.height = height.toInt()

        val background = GradientDrawable()
        background.setColor(ResourcesCompat.getColor(cardView.resources, R.color.brightColor, null))
        background.cornerRadius = scaleDp(11f)
        cardView.background = background

        binding.nameText.apply {
            text = itemName
            // The text size is 4.5% of card height, 18 px for a 400 px card.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@PremiumItemAdapter.height * 0.045f)
        }

        binding.likeButton.apply {
            val params = layoutParams as LinearLayout.LayoutParams
            // A square at 15% of card height with a negative end margin of 1.5%; a height of 400
            // gives 60 px and -6 px.
            params.width = (this@PremiumItemAdapter.height * 0.15f).toInt()
            params.height = (this@PremiumItemAdapter.height * 0.15f).toInt()
            params.marginEnd = -(this@PremiumItemAdapter.height * 0.015f).toInt()

            val isLiked = likeStore.getIndexedBool(likeStore.likedPremiumPrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index)
            updateImageRes(if (isLiked) R.drawable.like else R.drawable.dislike)

            setListener(object : ImageButtonView.ImageButtonListener {
                override fun onClick() {
                    // Reads the stored flag on every tap, so the toggle follows the current stored
                    // state rather than the state at bind time.
                    if (likeStore.getIndexedBool(likeStore.likedPremiumPrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index)) {
                        likeStore.putIndexedBool(likeStore.likedPremiumPrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index, false)
                        this@apply.updateImageRes(R.drawable.dislike)
                        // An unlike changes only the in-memory count and sends nothing.
                        likeStore.premiumItems[this@PremiumItemAdapter.position].likes--
                    } else {
                        likeStore.putIndexedBool(likeStore.likedPremiumPrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index, true)
                        this@apply.updateImageRes(R.drawable.like)
                        likeStore.premiumItems[this@PremiumItemAdapter.position].likes++

                        if (!likeStore.getIndexedBool(likeStore.likedPremiumDonePrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index)) {
                            // The likedPremiumDone flag, set right after the request, keeps this
                            // to one likes request per item.
                            val api = ServerApi(activity.applicationContext)
                            api.requestItem(ServerApi.getLikesId(), index)
                            likeStore.putIndexedBool(likeStore.likedPremiumDonePrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index, true)
                        }
                    }
                }

                override fun onRippleFinished() {}
            })
        }

        binding.imageView.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            // The timestamp is shared through AppSettings with the basic cards, so one accepted
            // tap blocks image taps on every card for 1500 ms of uptime.
            if (now > AppSettings.lastTimestamp) {
                AppSettings.lastTimestamp = SystemClock.uptimeMillis() + 1500

                // Only the first open of an item sends the downloads request and bumps the local
                // counter.
                if (!likeStore.getIndexedBool(likeStore.downloadedPremiumPrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index)) {
                    val api = ServerApi(activity.applicationContext)
                    api.requestItem(ServerApi.getDownloadsId(), index)
                    likeStore.premiumItems[this@PremiumItemAdapter.position].downloads++
                    likeStore.putIndexedBool(likeStore.downloadedPremiumPrefix, likeStore.premiumItems[this@PremiumItemAdapter.position].index, true)
                }

                // Runs on every accepted open, not only the first, marking this item's index in
                // watchedPref.
                likeStore.watchedPref.setValue(true, likeStore.premiumItems[this@PremiumItemAdapter.position].index)

                // The selection is stored globally before the swap, since swapFragment receives
                // only fragment tags.
                AppSettings.mode = "premium"
                AppSettings.pageIndex = likeStore.premiumItems[this@PremiumItemAdapter.position].index
                AppSettings.wallpaperName = likeStore.premiumItems[this@PremiumItemAdapter.position].name

                val navigator = MainNavigator.get(activity.applicationContext)
                navigator.swapFragment(activity, "showPreviewFrag", "picsScreenFrag")
            }
        }

        // The premium badge is sized from card height: a 7% square with 1% start and 2.2% end
        // margins, which gives 28, 4 and 8 px at a height of 400.
        binding.premiumIcon.let {
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.height = (height * 0.07).toInt()
            params.width = (height * 0.07f).toInt()
            params.marginStart = (height * 0.01f).toInt()
            params.marginEnd = (height * 0.022f).toInt()
        }

        // With elevation, the card's corner radius shapes the thumbnail; otherwise Glide rounds
        // the bitmap itself by 1.9% of height, which is 7 px at 400.
        if (elevationSupported) {
            Glide.with(activity)
                .load("file:///android_asset/thumbnail_images/$index.jpg")
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .placeholder(R.drawable.placeholder)
                .into(binding.imageView)
        } else {
            Glide.with(activity)
                .load("file:///android_asset/thumbnail_images/$index.jpg")
                .transform(RoundedCorners((height * 0.019f).toInt()))
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .placeholder(R.drawable.placeholder)
                .into(binding.imageView)
        }
    }
}
