/*
 * Shows a modal ad-consent dialog and stores the user's answer in two places: the app's preference
 * and the consent SDK's ConsentInformation singleton. show inflates the layout and displays the
 * dialog. It then turns fixed character ranges of the two texts into clickable links through
 * addLinkSpan. The yes and no buttons first play a ripple and write consent and dismiss only when
 * onRippleEnd fires, so the choice lands after the animation. While either button ripples, further
 * button taps and the toolbar close are ignored, so nothing interrupts the running choice.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.Toast
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import app.ui.binding.PrivacyPolicyDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.UrlOpener
import app.toast.CustomToast

class AdsConsentDialog {

    fun show(activity: Activity) {
        // Returning early avoids showing a Dialog on a dying activity, where adding the window can
        // fail with a bad token.
        if (activity.isFinishing || activity.isDestroyed) return
        val appConfig: AppConfig = AppConfig.get(activity.applicationContext)
        val binding: PrivacyPolicyDialogBinding = PrivacyPolicyDialogBinding.inflate(activity.layoutInflater)

        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)

        // A transparent window background lets the layout's own shape show instead of the theme's
        // dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // Character ranges of the link words inside the dialog texts
        val headSpannable = SpannableString(binding.headText.text).apply {
            // Ranges are start-inclusive and end-exclusive, so 19..31 covers 12 characters; if the
            // text is shorter than the end index, setSpan throws, so these numbers must follow any
            // change to the string resource.
            addLinkSpan(this, 19, 31) {
                val privacy = "https://support.google.com/admob/answer/6128543?hl=en"
                UrlOpener(activity, privacy)
            }
        }
        // Both spans sit on one string; their ranges 46..73 and 8..13 do not overlap, so each tap
        // reaches a single action.
        val bottomSpannable = SpannableString(binding.bottomText.text).apply {
            addLinkSpan(this, 46, 73) {
                val policy = activity.getString(R.string.PrivacyPolicy)
                UrlOpener(activity, policy)
            }
            addLinkSpan(this, 8, 13) {
                // This is checked again at tap time because the dialog can stay on screen while
                // its activity is finishing.
                if (activity.isFinishing) return@addLinkSpan
                val confirm = ConfirmDialog()
                // The lambda runs only if the user confirms in ConfirmDialog; it resets the SDK
                // status to UNKNOWN and leaves this dialog open.
                confirm.show(activity) {
                    val consent = ConsentInformation.getInstance(activity)
                    consent.consentStatus = ConsentStatus.UNKNOWN
                    // The preference codes pair with consent states: lastSection (0) UNKNOWN,
                    // modeOne (1) PERSONALIZED, modeTwo (2) NON_PERSONALIZED.
                    appConfig.personalizePref.setValue(appConfig.lastSection)
                }
            }
        }

        binding.headText.apply {
            text = headSpannable
            // LinkMovementMethod routes taps to ClickableSpan.onClick; without it the spans would
            // only be drawn in color.
            movementMethod = LinkMovementMethod.getInstance()
        }
        binding.bottomText.apply {
            text = bottomSpannable
            movementMethod = LinkMovementMethod.getInstance()
        }
        binding.yesButton.setListener(object : SimpleTextButton.TextButtonListener {
            override fun onClick() {
                if (binding.yesButton.isRippling || binding.noButton.isRippling) return
                // A running toolbar ripple also blocks starting a choice.
                if (!binding.toolbar.isRippling()) {
                    binding.yesButton.playRipple()
                }
            }

            override fun onRippleEnd() {
                // The preference and the SDK status are both written before dismiss, inside the
                // ripple-end callback rather than the click.
                appConfig.personalizePref.setValue(appConfig.modeOne)
                val consent = ConsentInformation.getInstance(activity)
                consent.consentStatus = ConsentStatus.PERSONALIZED
                // The application context is used, so the toast can outlive the dialog; only the
                // yes path shows it.
                CustomToast.makeText(activity.applicationContext, "Thank you for your choice", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        })
        binding.noButton.setListener(object : SimpleTextButton.TextButtonListener {
            override fun onClick() {
                if (binding.yesButton.isRippling || binding.noButton.isRippling) return
                if (!binding.toolbar.isRippling()) {
                    binding.noButton.playRipple()
                }
            }

            override fun onRippleEnd() {
                appConfig.personalizePref.setValue(appConfig.modeTwo)
                val consent = ConsentInformation.getInstance(activity)
                consent.consentStatus = ConsentStatus.NON_PERSONALIZED
                dialog.dismiss()
            }
        })
        // A toolbar close dismisses without writing any consent, so earlier stored values stay as
        // they were.
        binding.toolbar.setListener {
            if (binding.yesButton.isRippling || binding.noButton.isRippling) return@setListener
            dialog.dismiss()
        }
        // setCanceledOnTouchOutside(false) blocks outside taps, but Back still cancels, and that
        // path also records no choice.
        dialog.setOnCancelListener {
            dialog.dismiss()
        }
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the link.
     */
    private fun addLinkSpan(string: SpannableString, start: Int, end: Int, action: () -> Unit) {
        string.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                action()
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Only the color changes after super.updateDrawState, so the link keeps its
                // default underline.
                ds.color = Color.parseColor("#474cae")
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

}
