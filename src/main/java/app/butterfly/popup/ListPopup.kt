/*
 * Shows a full-width strip at the bottom of the screen holding a horizontal list of 16 butterfly
 * items, all built from the same activity, anchor and data. The new PopupWindow joins the shared
 * AppSettings list, and both the back button and the failure path take it off again. While the
 * popup is open, an EventBus subscription refreshes the list on a change event. The popup's
 * dismiss listener disposes that subscription.
 */
package app.butterfly.popup

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ButterflyItemAdapter
import app.maps.currentPopup
import app.maps.middleIndex
import app.maps.popCurrentPopup
import app.ui.binding.ChooseDialogBinding
import app.wallpaper.AppSettings
import app.wallpaper.EventBus
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.Section
import io.reactivex.disposables.Disposable

class ListPopup {
   
   /**
    * Dismisses this popup's window only if it is still showing, but takes it off the stack in every
    * case so a closed window is never left on it.
    */
   private fun dismissCurrentPopup(popup: PopupWindow?) {
      if (popup != null && popup.isShowing) {
         popup.dismiss()
      }
      AppSettings.accessor.popupWindows.remove(popup)
   }
   
   private fun onNrChanged(groupAdapter: GroupieAdapter, s: String) {
      if (s == "bfNrChanged") {
         // Any other string on the bus is ignored. A match rebinds the whole list.
         groupAdapter.notifyDataSetChanged()
      }
   }
   
   private fun disposeSubscription(subscription: Disposable) { subscription.dispose() }
   
   private fun dpToPx(dp: Float): Int {
      val density = Resources.getSystem().displayMetrics.density
      // Truncates toward zero, so 75.5 dp at density 2.625 gives 198 px.
      return (dp * density).toInt()
   }
   
   private fun smoothScrollTo(view: RecyclerView, position: Int, offset: Int) {
      val context = view.context
      // The scroller spends 350 divided by the list's horizontal scroll range in milliseconds per
      // pixel. A 3500 px range gives 0.1 ms per pixel, so crossing the whole range takes about 350
      // ms whatever the list's length.
      val scroller = AnchorSmoothScroller(offset, 350f, view, context)
      scroller.targetPosition = position
      
      val manager = view.layoutManager
      // With no layout manager attached, no scroll starts.
      if (manager != null) {
         manager.startSmoothScroll(scroller)
      }
   }
   
   fun showPopup(activity: FragmentActivity, anchor: View, data: DataEnsemblePojo) {
      if (activity.isFinishing || activity.isDestroyed) return
      
      val binding = ChooseDialogBinding.inflate(activity.layoutInflater)
      
      val popupHeight = dpToPx(75.5f)
      
      val settings = AppSettings.accessor
      settings.popupWindows += PopupWindow(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, false)
      
      val popup = currentPopup(settings.popupWindows)
      popup?.let {
         it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
         it.animationStyle = R.style.popup_window_animation
         it.isTouchable = true
         it.isOutsideTouchable = false
         it.update(0,  0,  ViewGroup.LayoutParams.MATCH_PARENT, popupHeight)
         try {
            it.showAtLocation(binding.root, Gravity.BOTTOM, 0, 0)
         } catch(e: RuntimeException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            
            if (it.isShowing) { it.dismiss() }
            
            popCurrentPopup(AppSettings.accessor.popupWindows)
         }
      }
      
      val adapter = GroupieAdapter()
      val lm = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
      binding.bffContainer.let {
         it.layoutManager = lm
         it.adapter = adapter
         // Tells the RecyclerView that adapter changes cannot change its own size, so it skips
         // re-measuring itself on them.
         it.setHasFixedSize(true)
      }
      
      val count = 16
      val items = ArrayList<ButterflyItemAdapter>(count)
      for (i in 1..count) {
         items += ButterflyItemAdapter(activity, anchor, data)
      }
      adapter.add(Section(items))
      
      lm.scrollToPosition(middleIndex(items))
      // Jumps to the index middleIndex returns, then animates back to position 0. The offset -1 is
      // LinearSmoothScroller's SNAP_TO_START, so item 0 ends aligned with the list's start.
      smoothScrollTo(binding.bffContainer, 0, -1)
      
      binding.back.setOnClickListener({dismissCurrentPopup(popup)})
      
      // The subscription lives until the popup closes. The dismiss listener then disposes it.
      val subscription = EventBus.ofType(String::class.java).subscribe({onNrChanged(adapter, it)})
      
      popup?.setOnDismissListener({disposeSubscription(subscription)})
   }
}
