/*
 * Drives MyFirebaseMessagingService directly through onMessageReceived and onNewToken with
 * hand-built RemoteMessages. The results are read from Robolectric's shadow NotificationManager,
 * from AppSettings.notification and from Firebase messaging's queue of topic operations. Every
 * message names the appVersions it applies to, and the clear test uses that list to check that a
 * message for other versions is ignored. Shown notifications and AppSettings.notification outlive
 * a single test, so setUp resets both before each one. Scheduled shows are awaited by polling in
 * real time, which lets a single test run for many seconds.
 */
package com.sytenia.butterflies.live.wallpaper.utilities

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import app.butterfly.popup.UpdateDialog
import app.wallpaper.AppSettings
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.activities.Begin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * Builds a data-only message whose timeToShow is already past and whose spread is 1 second.
     * Entries in extra override the defaults, because the right-hand map wins on duplicate keys in
     * Kotlin's map plus. For example, the zero-spread test replaces "1" with "0".
     */
    private fun message(type: String, versions: String = "12", extra: Map<String, String> = emptyMap()) =
        RemoteMessage.Builder("app@fcm").setData(
            mapOf("appVersions" to versions, "notificationType" to type, "title" to "News", "body" to "Look",
                "timeToShow" to "01/01/2020 10:00", "distributeOverSeconds" to "1") + extra
        ).build()

    /** The scheduled show waits on the clock (up to its spread) and polls every 20 s. */
    private fun awaitNotification() {
        // Each round moves the main looper's clock on by 2 s and then lets 200 ms of real time
        // pass, so 10 rounds cover one 20 s poll. The loop gives up silently after 45 s of wall
        // time, and the assertions that follow are what fail.
        val deadline = System.currentTimeMillis() + 45_000
        while (shadowOf(manager).allNotifications.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(200)
        }
    }

    @Before
    fun setUp() {
        NotificationManagerCompat.from(app).cancelAll()
        AppSettings.notification = null
    }

    @Test
    fun newPicturesOfALockedPremiumWallpaperAreAnnouncedAndOpenTheApp() {
        service.onMessageReceived(message(AppSettings.newPicsKey, extra = mapOf("newPicsId" to "2000")))
        awaitNotification()

        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("News", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        // The tap action is read back through the shadow PendingIntent's saved Intent, which must
        // target the Begin activity.
        assertEquals(Begin::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        assertEquals(AppSettings.newPicsKey, AppSettings.notification!!.type)
        assertArrayEquals(intArrayOf(0), AppSettings.notification!!.newPicsId)
    }

    @Test
    fun messageWithAZeroSpreadIsShown() {
        // Checks the edge case of a spread of 0 seconds, which must still lead to exactly one
        // notification.
        service.onMessageReceived(message(AppSettings.newPicsKey, extra = mapOf("newPicsId" to "2000", "distributeOverSeconds" to "0")))
        awaitNotification()

        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun dialogMessageLeadsToTheUpdateDialogWithItsText() {
        // The message payload is itself a JSON string carried as one data value. The test expects
        // its dialogMessage to end up in the dialog's updateText.
        val text = "{\"dialogMessage\":\"A new version\",\"storeLink\":\"none\",\"buttonText\":\"Update\"}"
        service.onMessageReceived(message(AppSettings.dialogMessageKey, extra = mapOf("message" to text)))
        awaitNotification()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // checkForUpdate runs only after the notification has been awaited, so the message has
        // been fully handled by the time the dialog is built.
        UpdateDialog().checkForUpdate(activity)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("A new version", dialog.findViewById<TextView>(R.id.updateText)!!.text.toString())
    }

    @Test
    fun clearMessageCancelsShownNotificationsUnlessItIsForAnotherVersion() {
        // Posts an unrelated notification first, with id 7 on channel "0", so that the clear
        // message has something to cancel.
        NotificationManagerCompat.from(app).notify(7, NotificationCompat.Builder(app, "0").setSmallIcon(R.mipmap.notification).build())

        // Nothing is idled or awaited here, so the clear is expected to act synchronously inside
        // onMessageReceived. The version list "13" must leave the notification in place.
        service.onMessageReceived(message(AppSettings.clearNotificationsKey, versions = "13"))
        assertEquals(1, shadowOf(manager).allNotifications.size)

        // "11, 12" contains a space after the comma, so this case also covers the parsing of lists
        // with spaces. The message must both cancel the notification and reset
        // AppSettings.notification.
        service.onMessageReceived(message(AppSettings.clearNotificationsKey, versions = "11, 12"))
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        assertEquals(null, AppSettings.notification)
    }

    /** The topic operations that Firebase messaging has queued for its server (internal, read by reflection). */
    private fun queuedTopicOperations(): List<String> {
        // Calls a no-argument method by name. getDeclaredMethod searches only the object's own
        // class, not its superclasses, so a renamed or moved internal method makes this throw
        // NoSuchMethodException.
        fun Any.call(name: String): Any? = javaClass.getDeclaredMethod(name).apply { isAccessible = true }.invoke(this)
        val task = FirebaseMessaging.getInstance().call("getTopicsSubscriberTask") as Task<*>
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the task. If the task is still incomplete or has failed,
        // task.result then throws.
        while (!task.isComplete && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Follows getStore, then getOperations, and serializes each queued operation to a string.
        return (task.result!!.call("getStore")!!.call("getOperations") as List<*>).map { it!!.call("serialize").toString() }
    }

    @Test
    fun newTokenSubscribesToTheGeneralTopic() {
        service.onNewToken("token")
        val deadline = System.currentTimeMillis() + 10_000
        // Each check can itself wait up to 10 s in queuedTopicOperations, so the worst case runs
        // well past this loop's 10 s deadline. Idling the main looper lets any subscription work
        // posted there run.
        while (queuedTopicOperations().none { it.contains("general") } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        // The failure message lists the queued operations as they stood.
        assertTrue(queuedTopicOperations().toString(), queuedTopicOperations().any { it.contains("general") })
    }
}
