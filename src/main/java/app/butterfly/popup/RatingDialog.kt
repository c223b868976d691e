/*
 * Shows a five-star rating dialog whose outcome is decided by a small state machine kept on the
 * RatingDialog instance. Each star and button acts when its ripple ends, and every action goes
 * through handleClick to performAction. performAction branches on state and on the index passed
 * in, which is a star index from 0 to 4, or commentCode or exitCode for the two text buttons. In
 * state 0 a star decides the outcome; in state 1 only the comment and exit buttons act, and stars
 * just show a toast. The rated and totalFinish callbacks report back to the caller.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.toast.CustomToast
import app.ui.binding.RateAppDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.FeedbackMailer
import com.bumptech.glide.Glide
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton

class RatingDialog {

  companion object {
    /**
     * Returns true when no star in the array is rippling, and an empty array also gives true.
     */
    fun isNoneRippling(views: Array<ImageButtonView>): Boolean {
      return checkNoneRippling(views)
    }

    private fun checkNoneRippling(views: Array<ImageButtonView>): Boolean {
      for (i in views.indices) {
        if (views[i].isRippling) {
          return false
        }
      }
      return true
    }

    private fun handleClick(
      instance: RatingDialog,
      appConfig: AppConfig,
      binding: RateAppDialogBinding,
      rated: () -> Unit,
      activity: Activity,
      dialog: Dialog,
      totalFinish: () -> Unit,
      index: Int
    ) {
      performAction(instance, appConfig, binding, rated, activity, dialog, totalFinish, index)
    }

    private fun performAction(
      instance: RatingDialog,
      appConfig: AppConfig,
      binding: RateAppDialogBinding,
      rated: () -> Unit,
      activity: Activity,
      dialog: Dialog,
      totalFinish: () -> Unit,
      index: Int
    ) {


      when (instance.state) {
        // A rating of one to four stars (indices 0 to 3) records the click, fades in the comment
        // and exit buttons, calls rated and moves to state 1, with the dialog left open.
        // commentCode and exitCode match neither branch here, so those buttons do nothing before a
        // rating.
        0 -> {

          if (index >= 0 && index < 4) {
            appConfig.rateUsClickedPref.setValue(true)
            instance.apply {
              fadeIn(binding.commentRateButton)
              fadeIn(binding.exitRateButton)
              rated()
            }
            instance.state = 1
          } else if (index == 4) {
            appConfig.rateUsClickedPref.setValue(true)

            try {
              val playStoreIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.packageName)
              )
              playStoreIntent.setPackage("com.android.vending")
              playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
              playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              ContextCompat.startActivity(activity, playStoreIntent, null)
            } catch (e: ActivityNotFoundException) {
            }

            rated()
            dialog.dismiss()
          }
        }
        // In state 1, comment sends feedback through FeedbackMailer and keeps the dialog open.
        // Exit records the click, dismisses and then calls totalFinish. Star indices match neither
        // branch.
        1 -> {
          if (index == instance.commentCode) {
            FeedbackMailer(activity).sendFeedback()
          } else if (index == instance.exitCode) {
            appConfig.rateUsClickedPref.setValue(true)
            dialog.dismiss()
            totalFinish()
          }
        }
      }
    }
  }

  // 0 until a rating below five stars is chosen, then 1
  private var state: Int = 0
  /**
   * Kept outside 0..4 so performAction can tell button presses apart from star indices.
   */
  private val commentCode: Int = 10
  private val exitCode: Int = 11

  // Fading in animation for a view
  private fun fadeIn(view: View) {
    // Alpha is zeroed before the view becomes visible so it does not flash at full opacity, and
    // then it animates to 1 over 500 ms.
    view.alpha = 0f
    view.visibility = View.VISIBLE
    view.animate().alpha(1f).setDuration(500).start()
  }


  fun show(
    activity: Activity,
    exitText: String = "Exit",
    rated: () -> Unit,
    totalFinish:() -> Unit
  ) {
    if ( activity.isFinishing || activity.isDestroyed) {
      return  // Do nothing
    }

    val context: Context = activity.applicationContext
    val appConfig = AppConfig.getInstance(context)

    val binding = RateAppDialogBinding.inflate(activity.layoutInflater)
    Glide
      .with(activity)
      .load("file:///android_asset/drawables/star.png")
      .into(binding.rateImageStar)
    val views = arrayOf(
      binding.star1,
      binding.star2,
      binding.star3,
      binding.star4,
      binding.star5
    )
    binding.exitRateButton.setButtonText(exitText)


    val dialog = Dialog(activity, android.R.style.Theme_Dialog)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(binding.root)
    dialog.setCanceledOnTouchOutside(false)

    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()

    for (i in 0..4) {
      // Each listener captures its own i, so every star passes its index, 0 to 4, to handleClick.
      views[i].setListener(object : ImageButtonView.ImageButtonListener {
        override fun onClick() {
          // A star ripples only while no star is rippling.
          if (isNoneRippling(views)) {
            views[i].startRipple()
          }
        }

        override fun onRippleFinished() {
          if (state == 0) {
            // Tints stars 0 through i. For example, the third star (i = 2) tints stars 0, 1 and 2.
            // The fifth star tints nothing because it closes the dialog.
            if (i != 4 && i >= 0) {
              for (j in 0..i) {
                views[j].updateTint(R.color.rateUsActive)
              }
            }

            handleClick(
              this@RatingDialog,
              appConfig,
              binding,
              rated,
              activity,
              dialog,
              totalFinish,
              i
            )
          } else {
            CustomToast.makeText(
              activity,
              "You have already chosen!",
              Toast.LENGTH_SHORT
            ).show()
          }
        }
      })
    }

    binding.commentRateButton.setListener(object : SimpleTextButton.TextButtonListener {
      override fun onClick() {
        // The comment and exit buttons check only each other's ripple, not the stars'.
        if (!binding.exitRateButton.isRippling) {
          binding.commentRateButton.playRipple()
        }
      }

      override fun onRippleEnd() {
        handleClick(
          this@RatingDialog,
          appConfig,
          binding,
          rated,
          activity,
          dialog,
          totalFinish,
          commentCode
        )
      }

    })

    binding.exitRateButton.setListener(object : SimpleTextButton.TextButtonListener {
      override fun onClick() {
        if(!binding.commentRateButton.isRippling){
           binding.exitRateButton.playRipple()
        }
      }
      override fun onRippleEnd() {
        handleClick(
          this@RatingDialog,
          appConfig,
          binding,
          rated,
          activity,
          dialog,
          totalFinish,
          exitCode
        )
      }

    })

  }
}
