/*
 * Builds a modal info dialog with share and rate buttons. Its text links to the terms, the privacy
 * policy and, when the EEA preference differs from codeTwo, the ads consent dialog. Each button
 * plays its ripple on tap and acts when the ripple ends. Each tap also checks the other button's
 * ripple, so the two actions do not start together. rateUsClickedPref decides whether the rate
 * button shows at all. Once a rating is done, the button is hidden and the label asks for sharing,
 * both when the dialog opens and right after rating.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.Toast
import app.ui.binding.InfoGeneralDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.UrlOpener
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.toast.CustomToast

class RateDialog {

    fun show(activity: Activity, onRated: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return

        val appConfig = AppConfig.getInstance(activity.applicationContext)
        val binding = InfoGeneralDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        // Touching outside does not close the dialog; only the toolbar and a back-key cancel do.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // The extra sentence is appended only when the EEA preference differs from codeTwo, and
        // the same test guards the third link below.
        val sb = SpannableString("By using this app you agree to our Terms and Conditions and Privacy Policy." + (if (appConfig.eeaCitizenPref.getValue() != appConfig.codeTwo) " Check also your Personalized Ads settings." else ""))

        // Character ranges of the linked phrases in the text above
        sb.addLink(35, 55) { UrlOpener(activity, activity.getString(R.string.Terms)) }
        // Offsets are end-exclusive character indexes: "Terms and Conditions" covers 35..55 (20
        // chars) and "Privacy Policy" covers 60..74, in a base text 75 chars long.
        sb.addLink(60, 74) { UrlOpener(activity, activity.getString(R.string.PrivacyPolicy)) }

        // Without the extra sentence the text ends at 75, so a span at 92..108 (the words
        // "Personalized Ads") would be out of range and setSpan would throw.
        if (appConfig.eeaCitizenPref.getValue() != appConfig.codeTwo) {
            sb.addLink(92, 108) {
                AdsConsentDialog().show(activity)
            }
        }

        binding.infoText.text = sb
        // LinkMovementMethod routes taps on the TextView to the ClickableSpans; without it the
        // links would not respond.
        binding.infoText.movementMethod = LinkMovementMethod.getInstance()
        binding.toolbar.setListener { dialog.dismiss() }

        binding.shareButton.setListener(object : SimpleTextButton.TextButtonListener {
            override fun onClick() {
                // Once rated, the rate button is hidden, so its ripple is only checked while
                // rating is still possible.
                if (appConfig.rateUsClickedPref.getValue() || !binding.rateButton.isRippling) {
                    binding.shareButton.playRipple()
                }
            }

            override fun onRippleEnd() {
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The shared text is the store page URL built from this app's package name.
                    putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity.applicationContext.packageName}")
                }
                try {
                    activity.startActivity(Intent.createChooser(share, "Share this app with your friends..."))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    CustomToast.makeText(activity, "We found no apps on your phone to handle sharing functionality!", Toast.LENGTH_LONG).show()
                }
            }
        })

        // The rate listener is wired only while no rating click has been stored.
        if (!appConfig.rateUsClickedPref.getValue()) {
            binding.rateButton.setListener(object : SimpleTextButton.TextButtonListener {
                override fun onClick() {
                    if (!binding.shareButton.isRippling) {
                        binding.rateButton.playRipple()
                    }
                }

                override fun onRippleEnd() {
                    // The first callback hides the rate button, swaps the label and then calls
                    // onRated; the second callback does nothing.
                    RatingDialog().show(activity, "Back", {
                        binding.rateButton.visibility = View.GONE
                        binding.enjoyLabel.text = "If you enjoy this app please consider sharing it with your friends."
                        onRated()
                    }, {})
                }
            })
        } else {
            binding.rateButton.visibility = View.GONE
            binding.enjoyLabel.text = "If you enjoy this app please consider sharing it with your friends."
        }

        dialog.setOnCancelListener { dialog.dismiss() }
    }

    /**
     * Each link is an end-exclusive span that runs action on tap and is drawn in a fixed colour on
     * top of the default link style.
     */
    private fun SpannableString.addLink(start: Int, end: Int, action: () -> Unit) {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                action()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#474cae")
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
