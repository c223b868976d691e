/*
 * Shows a consent screen whose two text blocks hold tappable link ranges and whose yes and no
 * buttons record the ad personalization choice. A link tap opens a page through UrlOpener and logs
 * an analytics event. A button tap plays a ripple, and only when the ripple ends is the choice
 * written to the stored preference and to ConsentInformation, logged, and the screen swapped for
 * the main screen. onAttach must run before any of this, since it sets the context, settings and
 * analytics that the handlers read later.
 */
package app.screens

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import app.wallpaper.AppConfig
import app.wallpaper.MainNavigator
import app.wallpaper.UrlOpener
import app.wallpaper.viewBinding
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton
import app.ui.binding.ConsentDialogBinding
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class ConsentFragment : Fragment(R.layout.activity_consent_screen) {

    /**
     * Set in onAttach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var settings: AppConfig

    private lateinit var attachedContext: Context

    private var analytics: FirebaseAnalytics? = null

    private val binding by viewBinding(ConsentDialogBinding::bind)

    /**
     * Keeps the default link drawing from ClickableSpan, then recolors the text to a fixed color,
     * and forwards taps to the given lambda.
     */
    private class ConsentLinkSpan(
        private val action: () -> Unit
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            action()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474cae")
        }
    }

    private fun addClickableLink(
        text: SpannableString,
        start: Int,
        end: Int,
        action: () -> Unit
    ) {
        val span = ConsentLinkSpan(action)
        // Covers characters from start up to end, with end excluded, so 19 to 31 covers twelve
        // characters. The text must be at least end characters long or setSpan throws
        // IndexOutOfBoundsException. Exclusive-exclusive means text inserted at either edge does
        // not join the link.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
        settings = context.applicationContext.let {
            AppConfig.get(it)
        }
        analytics = Firebase.analytics
        MainNavigator.apply {
            // tag!! throws if the fragment was added without a tag; the tag becomes the
            // navigator's current screen.
            currentScreen = tag!!
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Marks this screen as current again each time it is shown, since onAttach runs only once
        // per attachment.
        if (!hidden) {
            MainNavigator.apply {
                currentScreen = tag!!
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The layout text is copied into a SpannableString so spans can be set on it, then
        // assigned back further down.
        val textHead = SpannableString(binding.consentTextHead.text)
        addClickableLink(textHead, 19, 31) {

            UrlOpener(
                attachedContext,
                "https://support.google.com/admob/answer/6128543?hl=en"
            )

            analytics?.logEvent(
                "myButtonPress",
                ParametersBuilder().apply {
                    param("myScreenName", "ConsentScreen")
                    param("myButtonName", "showAdNetworkPrivacy")
                }.bundle
            )
        }

        val textBottom = SpannableString(binding.consentTextBottom.text)
        addClickableLink(textBottom, 70, 97) {

            val urlString = getString(R.string.PrivacyPolicy)
            UrlOpener(attachedContext, urlString)

            analytics?.logEvent(
                "myButtonPress",
                ParametersBuilder().apply {
                    param("myScreenName", "ConsentScreen")
                    param("myButtonName", "showAppPrivacy")
                }.bundle
            )
        }

        binding.consentTextHead.apply {
            text = textHead
            // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
            // links are drawn but do not respond.
            movementMethod = LinkMovementMethod.getInstance()
        }
        binding.consentTextBottom.apply {
            text = textBottom
            movementMethod = LinkMovementMethod.getInstance()
        }

        binding.yesConsent.setListener(object : SimpleTextButton.TextButtonListener {
            override fun onClick() {
                // Ignores taps while either button is rippling, so only one choice can be in
                // flight and a second tap cannot start a second ripple.
                if (
                    !binding.yesConsent.isRippling &&
                    !binding.noConsent.isRippling
                ) {
                    binding.yesConsent.playRipple()
                }
            }

            // The choice is applied only after the ripple animation ends; yes maps to modeOne and
            // PERSONALIZED.
            override fun onRippleEnd() {
                settings.personalizePref.setValue(settings.modeOne)

                ConsentInformation.getInstance(attachedContext).let {
                    it.consentStatus = ConsentStatus.PERSONALIZED
                }

                analytics?.logEvent(
                    "myButtonPress",
                    ParametersBuilder().apply {
                        param("myScreenName", "ConsentScreen")
                        param("myButtonName", "yesConsent")
                    }.bundle
                )
                goOn()
            }
        })

        binding.noConsent.setListener(object : SimpleTextButton.TextButtonListener {
            override fun onClick() {
                if (
                    !binding.yesConsent.isRippling &&
                    !binding.noConsent.isRippling
                ) {
                    binding.noConsent.playRipple()
                }
            }

            // Mirrors the yes path with modeTwo and NON_PERSONALIZED.
            override fun onRippleEnd() {
                settings.personalizePref.setValue(settings.modeTwo)

                ConsentInformation.getInstance(attachedContext).let {
                    it.consentStatus = ConsentStatus.NON_PERSONALIZED
                }

                analytics?.logEvent(
                    "myButtonPress",
                    ParametersBuilder().apply {
                        param("myScreenName", "ConsentScreen")
                        param("myButtonName", "noConsent")
                    }.bundle
                )
                goOn()
            }
        })
    }

    // After the choice the app goes on to the main screen.
    private fun goOn() {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the ripple ends.
        MainNavigator.get(attachedContext.applicationContext).swapFragment(requireActivity(), "mainScreenFrag", "consentScreen")
    }
}
