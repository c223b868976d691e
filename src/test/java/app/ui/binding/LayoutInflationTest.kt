package app.ui.binding

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import com.sytenia.butterflies.live.wallpaper.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    @Test
    fun everyLayoutInflatesWithItsBinding() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        fun b(layout: Int, bind: (android.view.View) -> ViewBinding) = bind(inflater.inflate(layout, null, false))
        val bindings: List<ViewBinding> = listOf(
            BillingDialogBinding.inflate(inflater),
            ButterfliesDetailsDialogBinding.inflate(inflater),
            ChooseDialogBinding.inflate(inflater),
            FlowersDialogBinding.inflate(inflater),
            HomeAdsDialogBinding.inflate(inflater),
            InfoGeneralDialogBinding.inflate(inflater),
            PetalsDialogBinding.inflate(inflater),
            PrivacyPolicyDialogBinding.inflate(inflater),
            PurchaseDialogBinding.inflate(inflater),
            RateAppDialogBinding.inflate(inflater),
            ResetAnswerDialogBinding.inflate(inflater),
            SoundDialogBinding.inflate(inflater),
            ThankYouDialogBinding.inflate(inflater),
            ToastMoreDialogBinding.inflate(inflater),
            TooMuchButterfliesDialogBinding.inflate(inflater),
            UnlockPremiumDialogBinding.inflate(inflater),
            UpdateAppDialogBinding.inflate(inflater, null, false),
            MainActivityBinding.inflate(inflater, null, false),
            SettingsActivityBinding.inflate(inflater),
            b(R.layout.activity_pics_screen, DrawerLayoutBinding::bind),
            b(R.layout.activity_show_preview, PreviewLayoutBinding::bind),
            b(R.layout.activity_consent_screen, ConsentDialogBinding::bind),
            b(R.layout.fragment_no_internet, NoInternetBinding::bind),
            b(R.layout.item_basic, CardItemBinding::bind),
            b(R.layout.item_premium, ButterflyCardBinding::bind),
            b(R.layout.item_new_premium, NewButterflyCardBinding::bind),
            b(R.layout.item_butterfly, ButterflyItemBinding::bind),
            b(R.layout.item_favorite_empty, EmptyLayoutBinding::bind),
            b(R.layout.item_header_premium, PremiumTextBinding::bind),
        )
        bindings.forEach { assertNotNull(it.root) }
        for (layout in intArrayOf(R.layout.fragment_splashscreen, R.layout.fragment_limbo, R.layout.fragment_wait_sceen)) {
            assertNotNull(inflater.inflate(layout, null, false))
        }
    }
}
