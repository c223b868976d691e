/*
 * Shows a modal dialog that promotes another app, using an image stored in the app's files
 * directory and the size and package name from the cached AppConfig. The dialog is shown before
 * its image loads, and every exit dismisses it and then calls totalFinish. The three text buttons
 * act only when their ripple ends. isNoneRippling lets a tap start a ripple, or lets an image tap
 * act, only while no button is rippling, so only one action runs at a time. "No" and "Yes" set
 * homeAdsClickedPref and "Later" does not. "Yes" and the image open the Play Store page for
 * storeInfo.packageApp.
 */
package app.butterfly.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import androidx.core.net.toUri
import app.ui.binding.HomeAdsDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.DebouncedClickListener
import app.wallpaper.UrlOpener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton.TextButtonListener
import java.io.File

class AdDialog {

    fun show(activity: Activity, totalFinish: () -> Unit) {
        // Returns without calling totalFinish, so a caller waiting on the callback gets nothing
        // when the activity is already going away.
        if (activity.isFinishing || activity.isDestroyed) return

        // cached data retrieval
        val appConfig = AppConfig.getInstance(activity.applicationContext)

        // create ad layout binding
        val binding = HomeAdsDialogBinding.inflate(activity.layoutInflater)

        // The stored sizes are in dp. For example, a width of 150 at density 1.5 becomes 225 px.
        binding.adsImage.layoutParams.width = dpToPx(appConfig.storeInfo.width)
        binding.adsImage.layoutParams.height = dpToPx(appConfig.storeInfo.height)

        val homeDialog = Dialog(activity, android.R.style.Theme_Dialog)

        // Hide the title bar
        homeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        homeDialog.setContentView(binding.root)
        // Outside taps can't cancel the dialog, so the cancel listener below is reached mainly
        // through the back key.
        homeDialog.setCanceledOnTouchOutside(false)
        homeDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The dialog appears first, and Glide fills the image view afterwards.
        homeDialog.show()

        //Read image
        try {
            // skipMemoryCache keeps this bitmap out of Glide's in-memory cache, and the image is
            // decoded from the file in filesDir.
            Glide.with(activity.applicationContext)
                .load(File(activity.filesDir.path, "picAds.jpg"))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.adsImage)
        } catch (e: Exception) {
            e.printStackTrace()
            // If setting up the image request throws, the dialog closes at once and the caller is
            // released.
            homeDialog.dismiss()
            totalFinish()
        }

        //home ads Buttons
        binding.noButton.setListener(object : TextButtonListener {
            override fun onClick() {
                // Only starts a ripple when no button is rippling, so a second tap during any
                // ripple is dropped.
                if (isNoneRippling(binding)) binding.noButton.playRipple()
            }

            override fun onRippleEnd() {
                appConfig.homeAdsClickedPref.setValue(true)
                homeDialog.dismiss()
                totalFinish()
            }
        })

        binding.laterButton.setListener(object : TextButtonListener {
            override fun onClick() {
                if (isNoneRippling(binding)) binding.laterButton.playRipple()
            }

            override fun onRippleEnd() {
                homeDialog.dismiss()
                totalFinish()
            }
        })

        binding.yesButton.setListener(object : TextButtonListener {
            override fun onClick() {
                if (isNoneRippling(binding)) binding.yesButton.playRipple()
            }

            override fun onRippleEnd() {
                appConfig.homeAdsClickedPref.setValue(true)

                try {
                    @SuppressLint("IntentReset") val browserIntent = Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=${appConfig.storeInfo.packageApp}".toUri()
                    )

                    // Limits the intent to the Play Store app. If no activity can handle it,
                    // startActivity throws ActivityNotFoundException and the https store URL is
                    // passed to UrlOpener instead.
                    browserIntent.setPackage("com.android.vending")
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(browserIntent)
                } catch (e: ActivityNotFoundException) {
                    UrlOpener(
                        activity,
                        "https://play.google.com/store/apps/details?id=${appConfig.storeInfo.packageApp}"
                    )
                }

                // Runs after either branch, so the dialog closes whether the store app or the
                // fallback handled the link.
                homeDialog.dismiss()
                totalFinish()
            }
        })

        // Tapping the image does the same as "yes", unless a button's ripple is already playing.
        binding.adsImage.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // Taps on the image are ignored while a button ripple plays, so the image cannot
                // trigger a second action during a button's action.
                if (!isNoneRippling(binding)) return

                appConfig.homeAdsClickedPref.setValue(true)

                try {
                    @SuppressLint("IntentReset") val browserIntent = Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=${appConfig.storeInfo.packageApp}".toUri()
                    )

                    browserIntent.setPackage("com.android.vending")
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(browserIntent)
                } catch (e: ActivityNotFoundException) {
                    UrlOpener(
                        activity,
                        "https://play.google.com/store/apps/details?id=${appConfig.storeInfo.packageApp}"
                    )
                }

                homeDialog.dismiss()
                totalFinish()
            }
        })

        // dismiss() calls elsewhere do not fire this listener. Only a cancel does, such as the
        // back key.
        homeDialog.setOnCancelListener {
            homeDialog.dismiss()
            totalFinish()
        }
    }

    /**
     * Uses the system display density and truncates toward zero, so 10.5 dp at density 1.0 gives
     * 10 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    companion object {
        /**
         * Returns true only when none of the three buttons is rippling.
         */
        fun isNoneRippling(binding: HomeAdsDialogBinding): Boolean {
            return (!binding.noButton.isRippling &&
                    !binding.laterButton.isRippling &&
                    !binding.yesButton.isRippling)
        }
    }
}
