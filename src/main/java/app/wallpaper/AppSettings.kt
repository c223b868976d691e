/*
 * Keeps process-wide wallpaper state as fields of one singleton object, each marked @JvmField so
 * Java code sees them as plain static fields. SettingsAccessor re-exposes the same fields through
 * Kotlin property delegation to property references, so a read or write through accessor lands on
 * the field in the object itself. Array and list fields are fixed references whose elements are
 * changed in place, so a flag change is seen by everyone holding the array. ScreenRouter reads
 * popupWindows, pickerPending and lastTimestamp through accessor.
 */
package app.wallpaper

import android.os.Build
import android.widget.PopupWindow
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification

object AppSettings {

    /**
     * Each val property only reads the matching object field; each var property also writes
     * through to it, so the accessor holds no state of its own.
     */
    class SettingsAccessor {

        val useTestTopic: Boolean by AppSettings::useTestTopic
        val restartScene: BooleanArray by AppSettings::restartScene
        val butterfliesChanged: BooleanArray by AppSettings::butterfliesChanged
        val petalsChanged: BooleanArray by AppSettings::petalsChanged
        val flowerSpeedChanged: BooleanArray by AppSettings::flowerSpeedChanged
        val flowerSpeedRange: FloatArray by AppSettings::flowerSpeedRange
        val clearNotificationsKey: String by AppSettings::clearNotificationsKey
        val dialogMessageKey: String by AppSettings::dialogMessageKey
        val newPicsKey: String by AppSettings::newPicsKey

        var keepPreviewOpen: Boolean by AppSettings::keepPreviewOpen
        var runningTier: Int by AppSettings::runningTier
        var sceneSetUp: Boolean by AppSettings::sceneSetUp
        var wallpaperName: String by AppSettings::wallpaperName
        var notification: DataNotification? by AppSettings::notification
        var displayRotation: Int by AppSettings::displayRotation
        var pageIndex: Int by AppSettings::pageIndex
        var mode: String by AppSettings::mode
        var pickerPending: Boolean by AppSettings::pickerPending
        var previewHeight: Int by AppSettings::previewHeight
        var restartMusic: Boolean by AppSettings::restartMusic
        var lastTimestamp: Long by AppSettings::lastTimestamp
        var picsCount: Int by AppSettings::picsCount
        var lastSurfaceHeight: Int by AppSettings::lastSurfaceHeight
        var lastSurfaceWidth: Int by AppSettings::lastSurfaceWidth
        val sdkAtLeast24: Boolean by AppSettings::sdkAtLeast24
        /**
         * Same list instance as AppSettings.popupWindows; ScreenRouter treats a non-empty list as
         * open popups to dismiss before any navigation.
         */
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
         * Dismisses only entries that are non-null and still showing, then empties the whole list,
         * including entries that were already hidden, so later navigation sees no popups.
         */
        fun clearPopups() {
            AppSettings.popupWindows.forEach {
                it?.apply {
                    if (isShowing)
                        dismiss()
                }
            }

            AppSettings.popupWindows.clear()
        }
    }

    /**
     * The only SettingsAccessor created here; since every property forwards to the object, sharing
     * it needs no synchronisation of copies.
     */
    val accessor: SettingsAccessor = SettingsAccessor()

    fun setErrorHandler(apr: Triple<Int?, String, String>) {

    }

    fun setDebugMode(bm: Boolean) {

    }

    /**
     * Evaluated once when the object is first loaded, which is enough because the SDK level cannot
     * change during a run.
     */
    @JvmField
    val sdkAtLeast24 = Build.VERSION.SDK_INT >= 24

    @JvmField
    var useTestTopic = false

    @JvmField
    var keepPreviewOpen = false

    /**
     * Two-element flag arrays: the reference never changes, but each element can be set and reset
     * in place by any holder.
     */
    @JvmField
    val restartScene = booleanArrayOf(false, false)
    @JvmField
    val butterfliesChanged = booleanArrayOf(false, false)
    @JvmField
    val petalsChanged = booleanArrayOf(false, false)
    @JvmField
    val flowerSpeedChanged = booleanArrayOf(false, false)

    @JvmField
    val newPicsKey = "mNewPics"
    @JvmField
    val dialogMessageKey = "mDialogMessage"
    @JvmField
    val clearNotificationsKey = "mClearNotifications"

    @JvmField
    val popupWindows: MutableList<PopupWindow?> = ArrayList()

    /**
     * Two-element float array; the reference is fixed, while the values stay changeable through
     * its elements.
     */
    @JvmField
    val flowerSpeedRange = floatArrayOf(
        0.003f,
        0.020f,
    )

    @JvmField
    var picsCount: Int = 0

    @JvmField
    var lastSurfaceHeight: Int = 0

    @JvmField
    var lastSurfaceWidth: Int = 0

    @JvmField
    var previewHeight: Int = 0

    @JvmField
    var restartMusic = false

    @JvmField
    var pickerPending = false

    @JvmField
    var mode: String = "basic"

    @JvmField
    var pageIndex = 0

    @JvmField
    var displayRotation: Int = 3

    @JvmField
    var notification: DataNotification? = null

    @JvmField
    var wallpaperName = "Wallpaper"

    @JvmField
    var sceneSetUp = false

    /**
     * Compared against SystemClock.uptimeMillis in ScreenRouter.navigateAfterDelay, so
     * lastTimestamp below must be on the uptime clock; while it lies in the future that method
     * routes to picsScreenFrag.
     */
    @JvmField
    var runningTier = 0

    @JvmField
    var lastTimestamp = 0L
}
