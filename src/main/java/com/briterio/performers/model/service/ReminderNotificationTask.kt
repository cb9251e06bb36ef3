/*
 * Everything here is keyed to the reminder. Its id is both the notification id and the base of
 * each PendingIntent request code, so a second post for the same reminder replaces the shown
 * notification. Its artist id picks the page that opens, and its performance id goes into the
 * link's tracking parameters. execute builds the text from the performance, posts the notification
 * and then stops the service. serviceIntent makes the action intents that come back to
 * ReminderService with "type" and "reminder_id" extras.
 */
package com.briterio.performers.model.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Reminder

/**
 * Shows the notification of a due reminder: the artist, where and when it plays, opening the
 * artist, with dismiss and snooze handled by ReminderService. Ends the service's work.
 */
class ReminderNotificationTask(
    private val performance: Performance,
    private val context: Context,
    private val reminder: Reminder,
    private val service: ReminderService
) {

    fun execute() {
        val app = CoreApp.from(context)
        val uri = app.uriBuilder
            .setPath("artists/" + reminder.artist_id)
            .setParam("tracking.id", reminder.performance_id.toString())
            .setParam("tracking", "reminder")
            .build()
        // If the app resolves no screen for the link, the package's launch intent is used instead.
        // If that is null as well, the notification gets no content intent at all.
        val contentIntent = app.getIntent(context, uri)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)

        val stage = performance.stage?.get()?.name
        val timing = performance.getFormattedTimingInfo(context)
        // Null parts are dropped before joining. Stage "Main" and timing "20:00" give "Main ·
        // 20:00", a stage alone gives just "Main", and neither gives an empty text.
        val text = listOfNotNull(stage, timing).joinToString(" · ")

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ico_stat_notify)
            .setContentTitle(performance.artist?.get()?.name ?: performance.name)
            .setContentText(text)
            .setSubText(context.getString(R.string.notification_crowdconnected_title))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(0, context.getString(R.string.notification_reminder_dismiss), serviceIntent("dismiss", 1))
            .addAction(0, context.getString(R.string.notification_reminder_snooze), serviceIntent("snooze", 2))
        if (contentIntent != null) {
            notification.setContentIntent(PendingIntent.getActivity(context, reminder.id, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }

        try {
            NotificationManagerCompat.from(context).notify(reminder.id, notification.build())
        } catch (e: SecurityException) {
            // Notifications not permitted
        }
        // This is also reached when posting threw SecurityException, so the service stops whether
        // or not anything was shown.
        service.stopSelf()
    }

    private fun serviceIntent(type: String, requestOffset: Int): PendingIntent {
        val intent = Intent(context, ReminderService::class.java)
            .putExtra("type", type)
            .putExtra("reminder_id", reminder.id)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // As the alarms do, the service is started in the foreground from Android O on
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Offsets 1 and 2 keep dismiss and snooze apart, because PendingIntents whose intents
            // differ only in extras would count as one, and FLAG_UPDATE_CURRENT would then
            // overwrite the type. Reminder 5 gets 16 and 17 and reminder 6 gets 19 and 20, so two
            // reminders' codes do not collide.
            PendingIntent.getForegroundService(context, reminder.id * 3 + requestOffset, intent, flags)
        } else {
            PendingIntent.getService(context, reminder.id * 3 + requestOffset, intent, flags)
        }
    }

    companion object {
        private const val CHANNEL_ID = "CROWDCONNECTED_CHANNEL"
    }
}
