/*
 * Inflates layouts that need the app theme and checks that each one gives a root view, so a broken
 * layout or binding fails here.
 */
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
    /** The layouts that no job's test opens yet (the others open in BeginTest, PopupsTest and the rest). */
    @Test
    fun layoutsNoJobTestOpensInflateWithTheirBindings() {
        // The themed wrapper lets the layouts resolve attributes from AppTheme, as they do in the
        // running app.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val bindings: List<ViewBinding> = listOf(
            PurchaseDialogBinding.inflate(inflater),
            ToastMoreDialogBinding.inflate(inflater),
            EmptyLayoutBinding.bind(inflater.inflate(R.layout.item_favorite_empty, null, false)),
        )
        bindings.forEach { assertNotNull(it.root) }
        assertNotNull(inflater.inflate(R.layout.fragment_limbo, null, false))
    }
}
