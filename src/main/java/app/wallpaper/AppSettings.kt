package app.wallpaper

import android.os.Build
import android.widget.PopupWindow
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification

object AppSettings {

    /**
     * Every property here delegates to the matching AppSettings field through a property
     * reference, so reads and writes go straight to the singleton; nothing is cached in the
     * accessor.
     */
    class SettingsAccessor {

        val wallpaperActive: Boolean by AppSettings::wallpaperActive
        /**
         * The arrays are handed out by reference; element writes through the accessor change the
         * shared array.
         */
        val flagsA: BooleanArray by AppSettings::flagsA
        val flagsB: BooleanArray by AppSettings::flagsB
        val flagsC: BooleanArray by AppSettings::flagsC
        val flagsD: BooleanArray by AppSettings::flagsD
        val thresholds: FloatArray by AppSettings::thresholds
        val clearNotificationsKey: String by AppSettings::clearNotificationsKey
        val dialogMessageKey: String by AppSettings::dialogMessageKey
        val newPicsKey: String by AppSettings::newPicsKey

        var fullscreenEnabled: Boolean by AppSettings::fullscreenEnabled
        var volumeLevel: Int by AppSettings::volumeLevel
        var soundEnabled: Boolean by AppSettings::soundEnabled
        var wallpaperName: String by AppSettings::wallpaperName
        var notification: DataNotification? by AppSettings::notification
        var defaultLimit: Int by AppSettings::defaultLimit
        var pageIndex: Int by AppSettings::pageIndex
        var mode: String by AppSettings::mode
        var vibrateEnabled: Boolean by AppSettings::vibrateEnabled
        var lastPage: Int by AppSettings::lastPage
        var previewShowing: Boolean by AppSettings::previewShowing
        var lastTimestamp: Long by AppSettings::lastTimestamp
        var picsCount: Int by AppSettings::picsCount
        var columnCount: Int by AppSettings::columnCount
        var spanCount: Int by AppSettings::spanCount
        val sdkAtLeast24: Boolean by AppSettings::sdkAtLeast24
        val popupWindows: MutableList<PopupWindow?> by AppSettings::popupWindows
        fun setErrorHandler(
            apr: Triple<Int?, String, String>,
        ) = AppSettings.setErrorHandler(apr)

        fun setDebugMode(
            bm: Boolean,
        ) = AppSettings.setDebugMode(
            bm = bm,
        )

        /**
         * Dismisses only windows still showing, skips null entries, then empties the list so
         * routing sees no open popups.
         */
        fun clearPopups() {
            with(
                this@SettingsAccessor,
            ) {
                this@SettingsAccessor.also {
                    AppSettings.popupWindows.forEach {
                        it?.apply {
                            if (isShowing)
                                dismiss()
                        }
                    }

                    // Clearing after the loop, not inside it, avoids modifying the list while
                    // iterating over it.
                    AppSettings.popupWindows.clear()
                }
            }
        }
    }

    val accessor: SettingsAccessor = SettingsAccessor()

    fun setErrorHandler(apr: Triple<Int?, String, String>) {

    }

    fun setDebugMode(bm: Boolean) {

    }

    /**
     * Evaluated once, when the object is first loaded; the platform version cannot change while
     * the process runs.
     */
    @JvmField
    val sdkAtLeast24 = Build.VERSION.SDK_INT >= 24

    @JvmField
    var wallpaperActive = false

    @JvmField
    var fullscreenEnabled = false

    @JvmField
    val flagsA = booleanArrayOf(false, false)
    @JvmField
    val flagsB = booleanArrayOf(false, false)
    @JvmField
    val flagsC = booleanArrayOf(false, false)
    @JvmField
    val flagsD = booleanArrayOf(false, false)

    @JvmField
    val newPicsKey = "mNewPics"
    @JvmField
    val dialogMessageKey = "mDialogMessage"
    @JvmField
    val clearNotificationsKey = "mClearNotifications"

    /**
     * Shared by every caller; ScreenRouter treats any entry, including null, as an open popup.
     */
    @JvmField
    val popupWindows: MutableList<PopupWindow?> = ArrayList()

    @JvmField
    val thresholds = floatArrayOf(
        0.003f,
        0.020f,
    )

    @JvmField
    var picsCount: Int = 0

    @JvmField
    var columnCount: Int = 0

    @JvmField
    var spanCount: Int = 0

    @JvmField
    var lastPage: Int = 0

    @JvmField
    var previewShowing = false

    @JvmField
    var vibrateEnabled = false

    @JvmField
    var mode: String = "basic"

    @JvmField
    var pageIndex = 0

    @JvmField
    var defaultLimit: Int = 3

    @JvmField
    var notification: DataNotification? = null

    @JvmField
    var wallpaperName = "Wallpaper"

    @JvmField
    var soundEnabled = false

    @JvmField
    var volumeLevel = 0

    /**
     * Zero keeps ScreenRouter.navigateAfterDelay on the current screen, because uptime is above
     * it.
     */
    @JvmField
    var lastTimestamp = 0L
}
