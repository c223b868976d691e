/*
 * Binds one cell of a butterfly picker grid, keyed by its adapter position, against a shared
 * DataEnsemblePojo. The butterfly's bfChosen list holds picked positions, and bfQuantity holds
 * their counts at the same index. The cell shows that count with a highlight, or a dash when the
 * count is zero. A tap opens MaxLimitPopup when the quantities already total 25 and this cell is
 * not picked; otherwise it opens ButterflyPopup, whose callback reads the count again and redraws
 * the cell.
 */
package app.adapters

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.butterfly.popup.ButterflyPopup
import app.butterfly.popup.MaxLimitPopup
import app.ui.binding.ButterflyItemBinding
import com.bumptech.glide.Glide
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.xwray.groupie.viewbinding.BindableItem

class ButterflyItemAdapter(
    private val activity: FragmentActivity,
    private val anchorView: View,
    private val butterflyData: DataEnsemblePojo
) : BindableItem<ButterflyItemBinding>() {

    override fun getLayout(): Int = R.layout.item_butterfly

    override fun getSpanSize(position: Int, spanCount: Int): Int = position

    override fun initializeViewBinding(view: View): ButterflyItemBinding {
        return ButterflyItemBinding.bind(view)
    }

    override fun bind(binding: ButterflyItemBinding, position: Int) {
        // Throws if butterfly is null; everything below reads this object, which the popups are
        // also given.
        val butterfly = butterflyData.butterfly!!

        var selectionCount = 0
        // indexOf returns -1 for a position that has not been picked, which leaves the count at
        // zero.
        val selectionIndex = butterfly.bfChosen.indexOf(position)

        if (selectionIndex > -1) {
            selectionCount = butterfly.bfQuantity[selectionIndex]
        }

        binding.nr.text = if (selectionCount != 0) {
            highlightCell(binding)
            selectionCount.toString()
        } else {
            clearHighlight(binding)
            "-"
        }

        // The asset name follows the position, so position 3 loads thumbnail_bflies/b3.png.
        Glide.with(activity)
            .load("file:///android_asset/thumbnail_bflies/b$position.png")
            .transition(DrawableTransitionOptions.withCrossFade(100))
            .into(binding.bfImage)

        binding.bfImage.setOnClickListener {
            // Summed again on every tap so that changes made through other cells count; for
            // example, quantities 10 and 15 leave 0.
            val remaining = 25 - butterfly.bfQuantity.sum()
            val chosenIndex = butterfly.bfChosen.indexOf(position)

            // A cell that is already picked still opens ButterflyPopup at the limit; only new
            // picks are blocked.
            if (remaining <= 0 && chosenIndex <= -1) {
                MaxLimitPopup().show(activity, butterflyData)
            } else {
                val popup = ButterflyPopup()
                // The callback repeats the lookup from bind instead of trusting the earlier index,
                // because the popup may have added, moved or removed this position's entry.
                popup.show(activity, anchorView, position, butterflyData) {
                    selectionCount = if (butterfly.bfChosen.indexOf(position) > -1) {
                        val idx = butterfly.bfChosen.indexOf(position)
                        butterfly.bfQuantity[idx]
                    } else {
                        0
                    }

                    binding.nr.text = if (selectionCount != 0) {
                        highlightCell(binding)
                        selectionCount.toString()
                    } else {
                        clearHighlight(binding)
                        "-"
                    }
                }
            }
        }
    }

    private fun highlightCell(binding: ButterflyItemBinding) {
        binding.container.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.smallPink, null))
    }

    private fun clearHighlight(binding: ButterflyItemBinding) {
        binding.container.background = null
    }
}
