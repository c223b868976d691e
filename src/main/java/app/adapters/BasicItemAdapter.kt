/*
 * Binds one wallpaper card in a Groupie grid: it sizes the card, name and like button from the
 * given width and height, shows a thumbnail from the app assets, and wires two taps. The
 * constructor's position picks the entry in likeStore.basicItems, and every lookup in bind and in
 * both listeners goes through that same entry, so that list must keep its order while the card is
 * shown. The like button toggles a stored flag and the in-memory likes count. Tapping the image
 * counts a download once, stores the selection in AppSettings and swaps to the preview fragment.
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
import app.ui.binding.CardItemBinding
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

class BasicItemAdapter(
    private val itemName: String,
    private val activity: FragmentActivity,
    private val width: Float,
    private val height: Float,
    private val columns: Int,
    private val likeStore: AppConfig,
    private val position: Int
) : BindableItem<CardItemBinding>() {

    /**
     * Checked once per item; it decides below whether the card gets a real elevation or Glide
     * rounds the thumbnail's corners instead.
     */
    private val elevationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Scales linearly with the width passed in; with width 1080, scaleDp(11f) is 11 × 0.0022 ×
     * 1080 ≈ 26.1 px.
     */
    private fun scaleDp(value: Float): Float {
        return value * 0.0022f * width
    }

    override fun getLayout(): Int = R.layout.item_basic

    override fun getSpanSize(position: Int, spanCount: Int): Int {
        return position / columns
    }

    override fun initializeViewBinding(view: View): CardItemBinding {
        return CardItemBinding.bind(view)
    }

    @SuppressLint("NewApi")
    override fun bind(binding: CardItemBinding, position: Int) {
        // Clears the bitmap left in a recycled view so the old thumbnail is not shown while Glide
        // loads the new one.
        binding.image.setImageDrawable(null)

        // Offsets the stored item index by 1000, and the result both names the thumbnail asset and
        // is the id sent with likes and downloads; for example, index 7 loads
        // thumbnail_images/1007.jpg.
        val index = likeStore.basicItems[this.position].index + 1000

        val cardView = binding.card
        cardView.cornerRadius = scaleDp(11f)
        cardView.margin = 0f

        if (elevationSupported) {
            cardView.setElevation(10f)
        }

        val cardParams = cardView.layoutParams
        cardParams.height = height.toInt()

        val background = GradientDrawable()
        background.setColor(ResourcesCompat.getColor(cardView.resources, R.color.itemsBack, null))
        background.cornerRadius = scaleDp(11f)
        cardView.background = background

        binding.name.apply {
            (layoutParams as LinearLayout.LayoutParams).marginStart = (this@BasicItemAdapter.height * 0.04f).toInt()
            text = itemName
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@BasicItemAdapter.height * 0.045f)
        }

        binding.like.apply {
            val params = layoutParams as LinearLayout.LayoutParams
            // The like button is a square 15% of card height, pulled outward by a negative 1.5%
            // margin; a height of 400 gives 60 px with a -6 px margin.
            params.width = (this@BasicItemAdapter.height * 0.15f).toInt()
            params.height = (this@BasicItemAdapter.height * 0.15f).toInt()
            params.marginEnd = -(this@BasicItemAdapter.height * 0.015f).toInt()

            val isLiked = likeStore.getIndexedBool(likeStore.likedBasicPrefix, likeStore.basicItems[this@BasicItemAdapter.position].index)
            updateImageRes(if (isLiked) R.drawable.like else R.drawable.dislike)

            setListener(object : ImageButtonView.ImageButtonListener {
                override fun onClick() {
                    // Liked state is read again from likeStore on each tap rather than kept from
                    // bind time, so the toggle follows whatever was last stored for this item.
                    if (likeStore.getIndexedBool(likeStore.likedBasicPrefix, likeStore.basicItems[this@BasicItemAdapter.position].index)) {
                        likeStore.putIndexedBool(likeStore.likedBasicPrefix, likeStore.basicItems[this@BasicItemAdapter.position].index, false)
                        this@apply.updateImageRes(R.drawable.dislike)
                        // Unliking only lowers the local count, and no server request is sent.
                        likeStore.basicItems[this@BasicItemAdapter.position].likes--
                    } else {
                        likeStore.putIndexedBool(likeStore.likedBasicPrefix, likeStore.basicItems[this@BasicItemAdapter.position].index, true)
                        this@apply.updateImageRes(R.drawable.like)
                        likeStore.basicItems[this@BasicItemAdapter.position].likes++

                        if (!likeStore.getIndexedBool(likeStore.likedBasicDonePrefix, likeStore.basicItems[this@BasicItemAdapter.position].index)) {
                            // The done flag is set after the request, so each item sends a likes
                            // request at most once, even across repeated unlike and like.
                            val api = ServerApi(activity.applicationContext)
                            api.requestItem(ServerApi.getLikesId(), index)
                            likeStore.putIndexedBool(likeStore.likedBasicDonePrefix, likeStore.basicItems[this@BasicItemAdapter.position].index, true)
                        }
                    }
                }

                override fun onRippleFinished() {}
            })
        }

        binding.image.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            // lastTimestamp lives in AppSettings and is also checked by the premium cards, so
            // after one accepted tap, image taps on any card are ignored for 1500 ms of uptime.
            if (now > AppSettings.lastTimestamp) {
                AppSettings.lastTimestamp = SystemClock.uptimeMillis() + 1500

                // The downloaded flag limits the downloads request and counter increment to the
                // first open of each item.
                if (!likeStore.getIndexedBool(likeStore.downloadedBasicPrefix, likeStore.basicItems[this@BasicItemAdapter.position].index)) {
                    val api = ServerApi(activity.applicationContext)
                    api.requestItem(ServerApi.getDownloadsId(), index)
                    likeStore.basicItems[this@BasicItemAdapter.position].downloads++
                    likeStore.putIndexedBool(likeStore.downloadedBasicPrefix, likeStore.basicItems[this@BasicItemAdapter.position].index, true)
                }

                // Mode, page index and name are stored before the swap, because the swap call
                // itself passes no item data.
                AppSettings.mode = "basic"
                AppSettings.pageIndex = likeStore.basicItems[this@BasicItemAdapter.position].index
                AppSettings.wallpaperName = likeStore.basicItems[this@BasicItemAdapter.position].name

                val navigator = MainNavigator.get(activity.applicationContext)
                navigator.swapFragment(activity, "showPreviewFrag", "picsScreenFrag")
            }
        }

        // With elevation, the card's own corner radius gives the shape; without it, Glide crops
        // the bitmap corners to 1.9% of card height, which is 7 px for 400 px.
        if (elevationSupported) {
            Glide.with(activity)
                .load("file:///android_asset/thumbnail_images/$index.jpg")
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .placeholder(R.drawable.placeholder)
                .into(binding.image)
        } else {
            Glide.with(activity)
                .load("file:///android_asset/thumbnail_images/$index.jpg")
                .transform(RoundedCorners((height * 0.019f).toInt()))
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .placeholder(R.drawable.placeholder)
                .into(binding.image)
        }
    }
}
