/*
 * Handles Firebase data messages that ask for a local notification and posts it at a requested
 * time if the message targets this build. onMessageReceived reads the payload, checks the version
 * rule, and decides whether the message applies to this user. If it does, it starts a polling
 * coroutine that waits for the target time plus an optional random spread. The coroutine then
 * saves a DataNotification in AppSettings.accessor.notification and calls showNotification.
 * notificationJob is the only state shared between messages: each non-empty message cancels the
 * previous pending job. onNewToken subscribes the device to the topic that
 * AppSettings.accessor.useTestTopic selects.
 */
package com.sytenia.butterflies.live.wallpaper.utilities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.activities.Begin
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Posts under a fixed channel id and notification id. A later call replaces the notification
     * that is showing instead of adding a second one.
     */
    private fun showNotification(title: String, body: String) {

        val channelId = "0"
        val channelName = getString(R.string.app_name)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManagerService = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManagerService.createNotificationChannel(mNotificationChannel)
        }

        val intent = Intent(this, Begin::class.java)
        // Opens Begin in a fresh task and clears any activities already in it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, flags)

        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.mipmap.notification)
            .setContentTitle(title)
            .setContentText(body)
            .setColor(Color.parseColor("#D200D2"))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        NotificationManagerCompat.from(applicationContext).notify(0, builder.build())
    }

    /**
     * Holds the polling coroutine for the one notification waiting to be shown. It is null when
     * nothing is pending.
     */
    private var notificationJob : Job? = null

    // Splits around the separator, keeps the separators between the parts and drops empty parts
    private fun splitNonBlank(str: String, sep: String) =
        str.split(sep).flatMap { listOf(it, sep) }.dropLast(1).filter { it.isNotEmpty() }

    /**
     * The field holds either a ", "-separated list of exact build numbers or a range written with
     * "...". Examples: "10, 12, 14" matches because 12 is listed. "13" has no comma, so it acts as
     * a minimum, and 12 >= 13 is false. "...20" becomes ["...", "20"] and matches because 12 <=
     * 20.
     */
    private fun matchesAppVersion(appVersions: String): Boolean {
        val myAppVersion = 12

        if (appVersions.split(", ").size > 1) {
            // A non-numeric entry makes toInt throw. The catch in onMessageReceived handles it.
            val arr = appVersions.split(", ").map { it.toInt() }.toIntArray()

            var match = false
            for (number in arr)
                if (number == myAppVersion)
                    match = true
            return match
        }
        else
        {
            val arr = splitNonBlank(appVersions, "...")

            // For "8..." the parts are ["8", "..."], and only the lower bound decides.
            if (TextUtils.isDigitsOnly(arr[0]))
                return myAppVersion >= arr[0].toInt()

            if (TextUtils.isDigitsOnly(arr[1]) && myAppVersion <= arr[1].toInt())
                return true

            return false
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message with no data does not touch notificationJob, so an earlier schedule keeps
        // running.
        if (remoteMessage.data.isEmpty())
            return

        try {
            // Cancelling happens before the version check, so even a non-matching message drops
            // the pending notification.
            if (notificationJob != null)
                notificationJob!!.cancel()
            notificationJob = null

            val data = remoteMessage.data

            // A missing key makes !! throw. The catch then resets the stored notification to null.
            if (matchesAppVersion(data["appVersions"]!!.toString())) {
                val notificationType = data["notificationType"]!!
                val title = data["title"]!!
                val body = data["body"]!!
                val timeToShow = data["timeToShow"]!!.toString()
                val timeToShowContainsDate = timeToShow.contains("/")
                // A bare time such as "18:30" gets a fixed date so the parser accepts it. The loop
                // then uses only its hour and minute.
                val timeToShowFormatted = if (!timeToShowContainsDate) "01/01/2021 $timeToShow" else timeToShow
                // Zero means no random delay. For example, 300 spreads the show time randomly
                // over 0 to 299 999 ms after the start time.
                val distributeOverSeconds = data["distributeOverSeconds"]!!.toString().toInt()
                var newPics: IntArray? = null
                var dialogMessage: String? = null

                var personalized = false

                if (notificationType == AppSettings.accessor.newPicsKey) {
                    val appConfig = AppConfig.getInstance(applicationContext)
                    // Payload ids are offset by 2000, so "2005, 2007" becomes [5, 7]. The message
                    // applies only if at least one of these pictures is still locked.
                    newPics = data["newPicsId"]!!.split(", ").map { it.toInt() - 2000 }.toIntArray()
                    for (id in newPics)
                        if (!appConfig.unlockedPics().isUnlocked(id))
                            personalized = true
                } else if (notificationType == AppSettings.accessor.dialogMessageKey) {
                    dialogMessage = data["message"]!!
                    personalized = true
                } else if (notificationType == AppSettings.accessor.clearNotificationsKey) {
                    // This type acts at once. personalized stays false, so no job is started.
                    NotificationManagerCompat.from(applicationContext).cancelAll()
                }

                if (personalized) {

                    var endTime = 0L
                    // Polls every 10 minutes until the start time, then every 20 seconds while the
                    // random spread runs.
                    var loopDelay = 10L * 60L * 1000L
                    val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
                    // A malformed time throws DateTimeParseException before any job is launched.
                    val targetTime = LocalDateTime.parse(timeToShowFormatted, formatter)
                    notificationJob = GlobalScope.launch {

                        while (isActive) {

                            val now = LocalDateTime.ofInstant(Calendar.getInstance().toInstant(), ZoneId.systemDefault())

                            // A time without a date matches from that minute on, or one to two hours later
                            val shouldStart = if (timeToShowContainsDate)
                                now.isAfter(targetTime)
                            else
                                (1 <= now.hour - targetTime.hour && now.hour - targetTime.hour < 3) || now.hour == targetTime.hour && now.minute >= targetTime.minute

                            // Example with a bare time of 18:30: 18:29 is no, 18:30 is yes, 19:xx
                            // and 20:xx are yes, and 21:00 is no. Hour differences that cross
                            // midnight are negative, so 00:10 does not match.
                            if (shouldStart) {
                                if (endTime == 0L) {
                                    // endTime is set only on the first matching poll, so the
                                    // random spread is drawn once. Uptime does not count deep
                                    // sleep, so the wait can be longer in wall time.
                                    endTime = SystemClock.uptimeMillis() + if (distributeOverSeconds > 0) Random().nextInt(distributeOverSeconds * 1000) else 0
                                    loopDelay = 20L * 1000L
                                }

                                if (SystemClock.uptimeMillis() > endTime) {
                                    // The payload is stored before the notification appears.
                                    AppSettings.accessor.notification =
                                        DataNotification(
                                            notificationType,
                                            newPics,
                                            dialogMessage
                                        )

                                    showNotification(title, body)

                                    // Cancelling the coroutine ends the loop, because the next
                                    // delay throws CancellationException. Each job therefore posts
                                    // at most one notification.
                                    cancel()
                                }
                            }
                            delay(loopDelay)
                        }
                    }
                }
            }
        }
        catch(e: Exception)
        {
            e.printStackTrace()
            AppSettings.accessor.notification = null
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The topic is chosen only when a new token arrives. Changing useTestTopic later has no
        // effect until the next token.
        val topic = if (AppSettings.accessor.useTestTopic) "test" else "general"

        FirebaseMessaging.getInstance().subscribeToTopic(topic)
    }
}
