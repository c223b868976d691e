package app.butterfly.popup

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class AnchorSmoothScroller(
  private val offset: Int,
  private val currentSpeedRatio: Float,
  private val target: RecyclerView,
  context : Context
)
  : LinearSmoothScroller(context) {
   
   // Speed scales with the total horizontal scroll range of the list
   override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
      // Time per pixel falls as the scroll range grows. A ratio of 350 over a 7000px range gives
      // 0.05.
      return currentSpeedRatio / target.computeHorizontalScrollRange()
   }
   
   // Same snap preference on both axes
   override fun getVerticalSnapPreference() = offset
   override fun getHorizontalSnapPreference() = offset
}
